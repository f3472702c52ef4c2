package app.modules;

import static org.junit.Assert.*;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.module.ModuleKind;
import app.schema.LinkColumn;
import app.schema.ModelColumn;
import app.ui.WindowStack;
import module.link.LinkKind;
import module.link.ModuleLinkParams;
import module.link.ModuleNewLink;
import module.link.PortKind;
import module.proxy.ui.LinksSet;
import module.proxy.ui.ModuleLinkIndex;
import module.proxy.ui.ModuleProxyMenu;
import module.proxy.ui.ProxyLinkCollector;
import module.ui.OptionHandler;
import module.ui.RecipientsActionListener;
import module.ui.SourcesActionListener;

import java.util.List;

import miv.libshared.core.config.objects.ConfigHash;
import miv.telegbot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.HostActivity;

/** The sources and recipients windows of a module, opened as the module window opens them. */
@RunWith(RobolectricTestRunner.class)
public class ModuleLinksTest {
    HostActivity activity;
    ModuleInstance starter, repeater;

    @Before
    public void launch() {
        WindowStack.windows.clear();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        while (!WindowStack.windows.isEmpty())
            WindowStack.removeWindow(WindowStack.windows.getLast());
        starter = new ModuleController(ModuleKind.Starter).create();
        repeater = new ModuleController(app.module.ModuleType.Repeater).create();
    }

    @After
    public void tearDown() throws InterruptedException {
        ModulesJobsTest.endProcesses("Camera", "Player");
    }

    View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    View find(String text) {
        return find(activity.findViewById(android.R.id.content), text);
    }

    void click(String text) {
        View view = find(text);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    static ConfigHash inLink(ModuleInstance module, int i) {
        return module.moduleConfig.getArray(ModelColumn.inLinks).get(i);
    }

    static int inLinks(ModuleInstance module) {
        return module.moduleConfig.getArray(ModelColumn.inLinks).size();
    }

    @Test
    public void sourcesListShowsTheInLinksAndATapRemovesOne() {
        ModuleManager.addLink(new ModuleNewLink(repeater.id, starter.id, "Click", PortKind.Start));
        assertNotNull(ModuleStartService.moduleStarts.get(starter.id));
        new SourcesActionListener(new LinksSet(repeater), 0).onAction();
        assertNotNull(find("Sources (Repeater)"));
        assertNotNull(find("Click \u2192 Start"));

        click("\u203A Starter");
        assertEquals(0, inLinks(repeater));
        assertNull(ModuleStartService.moduleStarts.get(starter.id));
        assertNull(find("\u203A Starter"));
    }

    @Test
    public void recipientsListShowsTheLinkedModulesAndATapRemovesTheLink() {
        ModuleInstance other = new ModuleController(app.module.ModuleType.Repeater).create();
        ModuleManager.addLink(new ModuleNewLink(repeater.id, starter.id, "Click", PortKind.Start));
        ModuleManager.addLink(new ModuleNewLink(other.id, starter.id, "Click", PortKind.Start));
        new RecipientsActionListener(new ProxyLinkCollector(starter), 0).onAction();
        assertNotNull(find("\u203A Repeater 2"));

        click("\u203A Repeater");
        assertEquals(0, inLinks(repeater));
        assertEquals(1, inLinks(other));
        assertNull(find("\u203A Repeater"));
        assertNotNull(find("\u203A Repeater 2"));
    }

    @Test
    public void connectIsOfferedOnlyWithACandidateAndChoosingOneAddsTheLink() {
        // a starter takes no links
        new SourcesActionListener(new LinksSet(starter), 0).onAction();
        assertNull(find("Connect"));
        click("Back");

        new RecipientsActionListener(new ProxyLinkCollector(starter), 0).onAction();
        click("Connect");
        click("\u203A Connect existing module");
        click("\u203A Repeater");
        assertEquals(starter.id, Long.valueOf(inLink(repeater, 0).getLong(LinkColumn.id)));
        assertEquals("Click", inLink(repeater, 0).getStr(LinkColumn.ex));
        assertEquals(1, WindowStack.windows.size());
        assertNotNull(find("Click \u2192 Start"));
    }

    @Test
    public void connectNewModuleCreatesTheModuleAndLinksIt() {
        new SourcesActionListener(new LinksSet(repeater), 0).onAction();
        click("Connect");
        click("\u203A Connect new module");
        click("\u203A Starter");
        ModuleInstance made = ModuleManager.modules.lastEntry().getValue();
        assertEquals("Starter", made.type.type);
        assertEquals(made.id, Long.valueOf(inLink(repeater, 0).getLong(LinkColumn.id)));
        assertNotNull(find("\u203A Starter 2"));
        click("Back");

        new RecipientsActionListener(new ProxyLinkCollector(repeater), 0).onAction();
        click("Connect");
        click("\u203A Connect new module");
        click("\u203A Repeater");
        made = ModuleManager.modules.lastEntry().getValue();
        assertEquals(repeater.id, Long.valueOf(inLink(made, 0).getLong(LinkColumn.id)));
        assertEquals("Repeat", inLink(made, 0).getStr(LinkColumn.ex));
        assertNotNull(find("\u203A Repeater 2"));
    }

    static ModuleType register(String name, int titleId) {
        ModuleType type = new ModuleType(ModuleLinkHandler.class, null);
        type.titleId = titleId;
        ModuleTypeRegistry.register(name, type);
        return type;
    }

    @Test
    public void linksMatchByTypeAndCodecUpToMaxCount() {
        ModuleType camera = register("Camera", R.string.camera);
        camera.outgoingLinks.add(new ModuleLinkParams("video", LinkKind.Frame).withCodec("avc"));
        camera.outgoingLinks.add(new ModuleLinkParams("raw", LinkKind.Frame));
        ModuleType player = register("Player", R.string.voice_playback);
        player.addLink(new ModuleLinkParams("video", LinkKind.Frame).withCodec("avc"));
        player.addLink(new ModuleLinkParams("pcm", LinkKind.Frame).withCodec("pcm"));
        ModuleInstance cam = ModuleManager.createModule("Camera");
        ModuleInstance cam2 = ModuleManager.createModule("Camera");
        ModuleInstance play = ModuleManager.createModule("Player");

        ProxyLinkCollector recipients = new ProxyLinkCollector(cam);
        assertTrue(recipients.scanCandidates());
        assertEquals("[Pair{Voice playback video \u2192 video}]", recipients.unlinkedLabels.toString());
        assertEquals("[Pair{Voice playback video \u2192 video}]", recipients.newLabels.toString());
        assertEquals("Player", recipients.newCandidates.get(0).first);
        recipients.select(0);
        assertEquals(cam.id, Long.valueOf(inLink(play, 0).getLong(LinkColumn.id)));

        // video takes one link only, and pcm matches no codec of the camera
        ProxyLinkCollector second = new ProxyLinkCollector(cam2);
        assertTrue(second.scanCandidates());
        assertTrue(second.candidateModules.isEmpty());
        assertFalse(new LinksSet(play).scanCandidates());
        assertFalse(new ModuleNewLink(play.id, cam2.id, "video", "video").apply());
    }

    @Test
    public void existingModulesOfferEachFreeStartLinkUnderItsName() {
        ModuleType player = register("Player", R.string.voice_playback);
        player.outgoingLinks.add(new ModuleLinkParams("Click", LinkKind.Signal));
        ModuleLinkParams twice = new ModuleLinkParams("A", LinkKind.Signal);
        twice.maxCount = 2;
        player.addLink(twice);
        player.addLink(new ModuleLinkParams("B", LinkKind.Signal));
        ModuleInstance play = ModuleManager.createModule("Player");
        ModuleLinkParams click = new ModuleLinkParams("Click", LinkKind.Signal);
        for (List<String> free : List.of(List.of("A", "B"), List.of("B"))) {
            ModuleManager.addLink(new ModuleNewLink(play.id, new ModuleController(ModuleKind.Starter).create().id, "Click", "A"));
            ModuleProxyMenu menu = new ModuleProxyMenu();
            ModuleManager.forEachModule(new OptionHandler(menu, click, new ModuleLinkIndex(), 2));
            assertEquals(free.size(), menu.existingModules.size());
            for (int i = 0; i < free.size(); i++)
                assertEquals(new Pair<>(play.id, free.get(i)), menu.existingModuleKeys.get(i));
        }
    }

    @Test
    public void anExistingLinkIsNotOfferedAgainAndTheListsStayParallel() {
        ModuleInstance other = new ModuleController(app.module.ModuleType.Repeater).create();
        ModuleManager.addLink(new ModuleNewLink(repeater.id, starter.id, "Click", PortKind.Start));
        LinksSet sources = new LinksSet(repeater);
        assertTrue(sources.scanCandidates());
        // System's launch, the repeaters' own signals, not the starter's again
        assertEquals(3, sources.candidateModules.size());
        for (int i = 0; i < 3; i++) {
            ModuleNewLink link = sources.candidateModules.get(i);
            Pair<String, String> label = sources.unlinkedSources.get(i);
            assertNotEquals(starter.id, link.linkingModuleId);
            assertEquals(repeater.id, link.moduleId);
            assertEquals(ModuleTools.getName(ModuleManager.getModuleConfig(link.linkingModuleId), null, false), label.first);
            assertEquals(link.exName + " \u2192 " + link.inName, label.second);
        }
        assertEquals(sources.newCandidates.size(), sources.newSources.size());
        for (int i = 0; i < sources.newCandidates.size(); i++) {
            String type = sources.newCandidates.get(i).first;
            assertEquals(ModuleTypeRegistry.moduleTypes.get(type).getTitle(), sources.newSources.get(i).first);
        }

        sources.select(1);
        assertEquals(sources.candidateModules.get(1).linkingModuleId, Long.valueOf(inLink(repeater, 1).getLong(LinkColumn.id)));
        ProxyLinkCollector recipients = new ProxyLinkCollector(starter);
        recipients.scanCandidates();
        assertEquals(1, recipients.candidateModules.size());
        assertEquals(other.id, recipients.candidateModules.get(0).moduleId);
        assertEquals("Repeater 2", recipients.unlinkedLabels.get(0).first);
    }
}
