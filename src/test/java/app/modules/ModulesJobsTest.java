package app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import app.core.App;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import app.module.ModuleType;
import app.process.ProcessRef;
import app.process.ProcessRegistry;
import app.schema.LinkColumn;
import app.schema.ModelColumn;
import module.launch.ModuleStarter;
import module.link.ModuleNewLink;
import module.link.PortKind;
import repeater.RepeatConfig;
import repeater.RepeatProcess;

import java.util.Arrays;
import java.util.HashSet;

import miv.libshared.core.config.objects.ConfigHash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The module jobs, from the app's start (App.onCreate) as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class ModulesJobsTest {

    static final String SAVED = "{\"modules\":{"
            + "\"1\":{\"type\":\"System\",\"nameNum\":0},"
            + "\"2\":{\"type\":\"Repeater\",\"nameNum\":0,\"params\":{\"repeat\":1},"
            + "\"inLinks\":[{\"id\":1,\"in\":\"Start\",\"ex\":\"AppLaunch\"}]},"
            + "\"3\":{\"type\":\"Repeater\",\"name\":\"Echo\",\"nameNum\":1,\"params\":{\"repeat\":1},"
            + "\"inLinks\":[{\"id\":2,\"in\":\"Start\",\"ex\":\"Repeat\"}]},"
            + "\"4\":{\"type\":\"Gone\"}}}";

    /** Restarts the app on what is saved now, as a new run of the program would. */
    static void restart() {
        App.application.onCreate();
    }

    static RepeatProcess process(Long id) {
        return (RepeatProcess) ProcessRegistry.byName.get("Repeater-" + id);
    }

    /** Waits until the module's process has sent as many signals as the count says. */
    static RepeatProcess awaitCount(Long id, int count) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            RepeatProcess process = process(id);
            if (process != null && process.repeatCount == count)
                return process;
            Thread.sleep(10);
        }
        throw new AssertionError("repeatCount of " + id + " never reached " + count);
    }

    public static void awaitSaved() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (app.config.ConfigPref.timer) {
                if (!app.config.ConfigPref.saveScheduled)
                    return;
            }
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        endProcesses();
    }

    /**
     * Ends the processes, lets the pending save finish and drops the test's own module types, so
     * the next test starts afresh.
     */
    public static void endProcesses(String... testTypes) throws InterruptedException {
        ModuleTypeRegistry.moduleTypes.keySet().removeAll(Arrays.asList(testTypes));
        awaitSaved();
        ProcessRegistry.endAll();
        synchronized (ProcessRegistry.lock) {
            ProcessRegistry.open = true;
            ProcessRegistry.counters.clear();
            ProcessRegistry.byName.clear();
        }
    }

    @Test
    public void savedModulesBecomeInstancesAndTheLaunchStartsTheirChain() throws Exception {
        awaitSaved();
        Prefs.putString(PrefKey.MODULES, SAVED);
        restart();

        assertEquals(Arrays.asList(1L, 2L, 3L), Arrays.asList(ModuleManager.modules.keySet().toArray()));
        ModuleInstance echo = ModuleManager.getModule(3L);
        assertSame(ModuleTypeRegistry.moduleTypes.get("Repeater"), echo.type);
        assertEquals("Echo", ModuleTools.getName(echo.moduleConfig, null, false));
        assertEquals("Repeater", ModuleTools.getName(ModuleManager.getModuleConfig(2L), null, false));
        // A module of an unknown type gets no instance but stays saved.
        assertEquals("Gone", ModuleManager.getModuleConfig(4L).getStr(ModelColumn.type));
        // Start links are registered, launch links are not.
        assertEquals(new HashSet<>(Arrays.asList(3L)), ModuleStartService.moduleStarts.get(2L).linksByName.get("Repeat"));
        assertNull(ModuleStartService.moduleStarts.get(1L));

        // The launch started module 2; its signal started and triggered module 3.
        awaitCount(2L, 1);
        assertSame(echo, awaitCount(3L, 1).module);
    }

    @Test
    public void createdModulesGetIdsNamesAndAreSaved() throws Exception {
        ModuleInstance system = ModuleTools.findByType(ModuleType.System);
        assertNotNull(system);
        ModuleInstance first = new ModuleController(ModuleType.Repeater).create();
        ModuleInstance second = new ModuleController(ModuleType.Repeater).create();
        assertNull(new ModuleController(ModuleType.System).create());
        assertEquals(Long.valueOf(system.id + 1), first.id);
        assertEquals(Long.valueOf(system.id + 2), second.id);
        assertEquals("Repeater", ModuleTools.getName(first.moduleConfig, null, false));
        assertEquals("Repeater 2", ModuleTools.getName(second.moduleConfig, null, false));
        second.getModuleHash().put(RepeatConfig.repeat, 3);

        awaitSaved();
        restart();
        assertEquals(2, ModuleTools.listByType(ModuleType.Repeater).size());
        ModuleInstance read = ModuleManager.getModule(second.id);
        assertEquals("Repeater 2", ModuleTools.getName(read.moduleConfig, null, false));
        assertEquals(3, read.getModuleHash().getInt(RepeatConfig.repeat));
    }

    @Test
    public void aLinkedModuleIsStartedAndTriggeredByTheSignalOfTheStartedOne() throws Exception {
        ModuleInstance source = new ModuleController(ModuleType.Repeater).create();
        ModuleInstance target = new ModuleController(ModuleType.Repeater).create();
        target.getModuleHash().put(RepeatConfig.repeat, 1);
        assertTrue(ModuleManager.addLink(new ModuleNewLink(target.id, source.id, "Repeat", PortKind.Start)));
        ConfigHash link = target.moduleConfig.getArray(ModelColumn.inLinks).get(0);
        assertEquals(source.id, Long.valueOf(link.getLong(LinkColumn.id)));
        assertSame(target, ModuleTools.findModuleByType(source.id, "Repeater"));

        Pair<ProcessRef, ModuleInstance> started = ModuleManager.startModule(new ModuleStarter(source));
        assertSame(source, started.second);
        assertSame(source, ((RepeatProcess) started.first.getProcess()).module);
        assertSame(target, awaitCount(target.id, 1).module);
    }

    @Test
    public void deletingAModuleClosesItsChainButNotSystem() throws Exception {
        ModuleInstance system = ModuleTools.findByType(ModuleType.System);
        ModuleInstance a = new ModuleController(ModuleType.Repeater).create();
        ModuleInstance b = new ModuleController(ModuleType.Repeater).create();
        ModuleInstance other = new ModuleController(ModuleType.Repeater).create();
        ModuleInstance launched = new ModuleController(ModuleType.Repeater).create();
        ModuleManager.addLink(new ModuleNewLink(a.id, system.id, "AppLaunch", PortKind.Start));
        ModuleManager.addLink(new ModuleNewLink(launched.id, system.id, "AppLaunch", PortKind.Start));
        ModuleManager.addLink(new ModuleNewLink(b.id, a.id, "Repeat", PortKind.Start));
        ModuleManager.startModuleById(b.id);

        ModuleTools.deleteModule(system.id);
        assertNotNull(ModuleManager.getModule(system.id));
        ModuleTools.deleteModule(b.id);

        assertNull(ModuleManager.getModule(a.id));
        assertNull(ModuleManager.getModule(b.id));
        assertNull(ModuleManager.getModuleConfig(b.id));
        assertNull(ModuleStartService.moduleStarts.get(a.id));
        for (int i = 0; i < 100 && process(b.id) != null; i++)
            Thread.sleep(10);
        assertNull(process(b.id));
        assertNotNull(ModuleManager.getModule(system.id));
        assertNotNull(ModuleManager.getModule(other.id));
        assertNotNull(ModuleManager.getModule(launched.id));
        assertEquals(new HashSet<>(Arrays.asList(launched.id)), ModuleLinkRegistry.getLinkedModules(system.id));
        assertFalse(ModuleManager.modulesConfig.containsKey(a.id.toString()));
    }
}
