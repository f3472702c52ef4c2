package app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.config.value.NumberValue;
import app.config.value.Value;
import app.diagnostics.AppLog;
import app.event.Event;
import app.module.ModuleKind;
import app.module.ModuleType;
import app.process.ProcessRegistry;
import app.schema.LinkColumn;
import app.schema.ModelColumn;
import app.ui.Window;
import config.access.ConfigGetter;
import module.launch.ModuleParam;
import module.launch.ModuleStarter;
import module.launch.ParamSource;
import module.link.LinkKind;
import module.link.ModuleLinkParams;
import module.link.ModuleNewLink;
import module.link.PortKind;
import module.ui.ModuleLists;
import repeater.RepeatConfig;
import repeater.RepeatProcess;
import ui.listener.ItemClickListener;
import util.timing.ErrorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import miv.telegbot.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the module jobs rest on: links, required params and start-link bookkeeping. */
@RunWith(RobolectricTestRunner.class)
public class ModuleRulesTest {

    /** A params schema whose chat parameter a start needs. */
    public enum ChatParams implements ConfigGetter, ParamSource {
        chat;

        @Override
        public Value getValue() {
            return new NumberValue();
        }

        @Override
        public ModuleParam getParams() {
            return new ModuleParam(ChatParams.class, "chat");
        }
    }

    final ArrayList<String> errors = new ArrayList<>();
    final ErrorListener errorListener = errors::add;

    @After
    public void endProcesses() throws InterruptedException {
        AppLog.errorListeners.remove(errorListener);
        ModulesJobsTest.endProcesses("OneInput", "Chatty");
    }

    static ModuleInstance create(Object type) {
        return new ModuleController(type).create();
    }

    @Test
    public void aLinkNeedsAFreeInputOfItsNameAndAMatchingOutput() {
        app.modules.ModuleType oneInput = new app.modules.ModuleType(RepeatProcess.class, null);
        oneInput.addLink(new ModuleLinkParams("In", LinkKind.Signal));
        ModuleTypeRegistry.register("OneInput", oneInput);
        ModuleInstance target = create("OneInput");
        ModuleInstance first = create(ModuleKind.Starter);
        ModuleInstance second = create(ModuleKind.Starter);
        ModuleInstance repeater = create(ModuleType.Repeater);

        assertTrue(ModuleManager.addLink(new ModuleNewLink(target.id, first.id, "Click", "In")));
        // A named input takes one link (maxCount 1).
        assertFalse(ModuleManager.addLink(new ModuleNewLink(target.id, second.id, "Click", "In")));
        // No such input.
        assertFalse(ModuleManager.addLink(new ModuleNewLink(target.id, second.id, "Click", PortKind.Start)));
        // The linking module has no output of the input's kind.
        assertFalse(ModuleManager.addLink(new ModuleNewLink(repeater.id, target.id, "In", PortKind.Start)));
        // Start takes any number.
        assertTrue(ModuleManager.addLink(new ModuleNewLink(repeater.id, first.id, "Click", PortKind.Start)));
        assertTrue(ModuleManager.addLink(new ModuleNewLink(repeater.id, second.id, "Click", PortKind.Start)));

        assertEquals(1, target.moduleConfig.getArray(ModelColumn.inLinks).size());
        assertEquals(new HashSet<>(Arrays.asList(target.id, repeater.id)), ModuleLinkRegistry.getLinkedModules(first.id));
    }

    @Test
    public void whatAModuleSendsThatIsNoSignalReachesItsRecipientsStartedOnDemand() throws Exception {
        ModuleInstance source = create(ModuleType.Repeater);
        ModuleInstance recipient = create(ModuleType.Repeater);
        recipient.getModuleHash().put(RepeatConfig.repeat, 1);
        ModuleManager.addLink(new ModuleNewLink(recipient.id, source.id, "Repeat", PortKind.Start));
        ModuleStarter untriggered = new ModuleStarter(source);
        untriggered.autoStart = false;
        RepeatProcess process = (RepeatProcess) ModuleManager.startModule(untriggered).first.getProcess();
        Thread.sleep(50);
        assertNull(ModulesJobsTest.process(recipient.id));

        process.outputs.send(new Event(), null);
        assertSame(recipient, ModulesJobsTest.awaitCount(recipient.id, 1).module);
    }

    @Test
    public void aTypeIsSoughtAmongAllLinkedModulesAndALinkCycleEnds() {
        ModuleInstance starter = create(ModuleKind.Starter);
        ModuleInstance first = create(ModuleType.Repeater);
        ModuleInstance second = create(ModuleType.Repeater);
        ModuleInstance bot = create(ModuleType.TelegramBot);
        ModuleManager.addLink(new ModuleNewLink(first.id, starter.id, "Click", PortKind.Start));
        ModuleManager.addLink(new ModuleNewLink(bot.id, starter.id, "Click", PortKind.Start));
        assertSame(bot, ModuleTools.findModuleByType(starter.id, "TelegramBot"));
        ModuleManager.addLink(new ModuleNewLink(second.id, first.id, "Repeat", PortKind.Start));
        ModuleManager.addLink(new ModuleNewLink(first.id, second.id, "Repeat", PortKind.Start));
        assertNull(ModuleTools.findModuleByType(starter.id, "AudioDecoder"));
    }

    @Test
    public void theCreateListOffersNoTypeNamedLikeAFilter() {
        app.modules.ModuleType top = new app.modules.ModuleType(RepeatProcess.class, null);
        top.titleId = R.string.top;
        ModuleTypeRegistry.register("Top", top);
        assertFalse(ModuleLists.getModuleNamesAndIds().second.contains("Top"));
    }

    @Test
    public void aModuleMissingARequiredParamIsNotStartedAndSaysWhich() {
        ModuleTypeRegistry.register("Chatty", new app.modules.ModuleType(RepeatProcess.class, ChatParams.class));
        ModuleInstance module = create("Chatty");
        AppLog.errorListeners.add(errorListener);

        assertNull(ModuleManager.startModule(new ModuleStarter(module)));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("The module (Chatty) cannot be started, set the parameter: \"chat\""));
        assertNull(ProcessRegistry.byName.get("Chatty-" + module.id));

        ModuleStarter starter = new ModuleStarter(module).putParam(ChatParams.chat, 5L);
        assertNotNull(ModuleManager.startModule(starter));
        assertSame(starter, module.startRequest);
        assertSame(module, ((RepeatProcess) ProcessRegistry.byName.get("Chatty-" + module.id)).module);
    }

    @Test
    public void startLinksAreKeptByStarterAndNameAndGoWithTheirLinks() throws Exception {
        ModuleInstance system = ModuleTools.findByType(ModuleType.System);
        ModuleInstance module = create(ModuleType.Repeater);
        ModuleManager.addLink(new ModuleNewLink(module.id, system.id, "AppLaunch", PortKind.Start));
        // A click item of a window gets a Starter linked to the module; the second change closes it.
        ItemClickListener click = new ItemClickListener(module, new Window(), R.string.send);
        click.onChanged(true);
        ModuleInstance starter = module.controller.findLinked("Click", false, ModuleKind.Starter);
        assertEquals("Send", ModuleTools.getName(starter.moduleConfig, null, false));
        assertEquals(new HashSet<>(Arrays.asList(module.id)),
                ModuleStartService.moduleStarts.get(starter.id).linksByName.get("Click"));
        assertNull(ModuleStartService.moduleStarts.get(system.id));
        assertTrue(ModuleManager.isLaunched(module));

        click.onChanged(false);
        assertNull(ModuleManager.getModule(starter.id));
        assertNull(ModuleStartService.moduleStarts.get(starter.id));
        assertEquals(1, module.moduleConfig.getArray(ModelColumn.inLinks).size());

        ModuleManager.removeLink(module.id, module.moduleConfig.getArray(ModelColumn.inLinks).get(0));
        ModulesJobsTest.awaitSaved();
        ModulesJobsTest.restart();
        assertTrue(ModuleManager.getModule(module.id).moduleConfig.getArray(ModelColumn.inLinks).isEmpty());
        assertNull(ModuleManager.getModuleConfig(starter.id));
    }
}
