/*
 * Checks that a repeater module signals its linked recipient once at start and then again after a
 * delay, as many extra times as its repeat setting allows. Each test uses repeaterToRecorder to
 * build a repeater wired to a Recorder. It then starts the repeater with a click or
 * ModuleManager.startModule and counts the arrival times the Recorder stores in a static list.
 * process() looks up the repeater's RepeatProcess so tests can read config.alwaysAlive, which they
 * expect to be true only while a repeat is still pending. tearDown clears the shared list and ends
 * Recorder processes, so no test sees another's signals.
 */
package app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.linkmsg.ModuleDataMsg;
import app.module.ModuleKind;
import app.module.ModuleType;
import module.launch.ModuleStarter;
import module.link.ModuleNewLink;
import module.link.PortKind;
import module.ui.ModuleActionHandler;
import repeater.RepeatConfig;
import repeater.RepeatProcess;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The repeater's job through the module links, then the rules its signals follow. */
@RunWith(RobolectricTestRunner.class)
public class RepeaterTest {

    /** A recipient module that notes when each trigger reaches it. */
    public static class Recorder extends ModuleLinkHandler {
        /**
         * Static because the module framework, not the test, creates the Recorder instance.
         * Copy-on-write because onData adds from a framework thread while the test thread reads
         * the size.
         */
        static final List<Long> times = new CopyOnWriteArrayList<>();

        @Override
        public void onData(ModuleDataMsg data) {
            times.add(System.currentTimeMillis());
        }
    }

    ModuleInstance repeater;

    @After
    public void tearDown() throws InterruptedException {
        // Without this, counts from an earlier test would add to the next test's expected totals.
        Recorder.times.clear();
        ModulesJobsTest.endProcesses("Recorder");
    }

    /** A repeater with the given settings, linked to a recorder as its recipient. */
    void repeaterToRecorder(int repeat, int sec) {
        app.modules.ModuleType type = new app.modules.ModuleType(Recorder.class, null);
        type.createStartLink();
        ModuleTypeRegistry.register("Recorder", type);
        repeater = new ModuleController(ModuleType.Repeater).create();
        // Repeat count and delay in seconds go into the repeater's module hash before anything
        // starts it.
        repeater.getModuleHash().put(RepeatConfig.repeat, repeat);
        repeater.getModuleHash().put(RepeatConfig.sec, sec);
        ModuleInstance recorder = new ModuleController("Recorder").create();
        ModuleManager.addLink(new ModuleNewLink(recorder.id, repeater.id, "Repeat", PortKind.Start));
    }

    /** Waits ms, then checks how many signals the recipient has got. */
    static void awaitSignals(int count, long ms) throws InterruptedException {
        // Always sleeps for the whole window and never returns early. For example, awaitSignals(1,
        // 500) therefore also proves that no second signal arrived within 500 ms.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; )
            Thread.sleep(20);
        assertEquals(count, Recorder.times.size());
    }

    RepeatProcess process() {
        return ModulesJobsTest.process(repeater.id);
    }

    @Test
    public void aClickMakesTheRepeaterSignalItsRecipientNowAndAfterTheDelay() throws Exception {
        // One repeat after a one-second delay: one signal right away, and the second no sooner
        // than 1000 ms after the click.
        repeaterToRecorder(1, 1);
        ModuleInstance starter = new ModuleController(ModuleKind.Starter).create();
        ModuleManager.addLink(new ModuleNewLink(repeater.id, starter.id, "Click", PortKind.Start));

        // the starter module's Start button
        long clicked = System.currentTimeMillis();
        // Index 0 selects the starter's first action, the Start button.
        new ModuleActionHandler(starter, 0).onAction();
        awaitSignals(1, 500);
        // About 1800 ms after the click, the delayed repeat must have arrived and no further
        // signal.
        awaitSignals(2, 1300);
        assertTrue(Recorder.times.get(1) - clicked >= 1000);
    }

    @Test
    public void theRepeatsFollowTheCountAndRetainTheProcessOnlyWhilePending() throws Exception {
        // With repeat 2 and 1 s delay, three signals are expected within about 3.3 s: the first
        // plus two repeats.
        repeaterToRecorder(2, 1);
        ModuleManager.startModule(new ModuleStarter(repeater));
        awaitSignals(1, 500);
        // While a repeat is pending, the process must be kept alive.
        assertTrue(process().config.alwaysAlive);
        // The first signal and two repeats, then no more.
        awaitSignals(3, 2800);
        assertFalse(process().config.alwaysAlive);
    }

    @Test
    public void withNoDelayTheRepeaterSendsOnce() throws Exception {
        // A zero delay means no repeats at all, even though the count is 3.
        repeaterToRecorder(3, 0);
        ModuleManager.startModule(new ModuleStarter(repeater));
        awaitSignals(1, 500);
        assertFalse(process().config.alwaysAlive);
    }

    @Test
    public void aSettingChangeCancelsThePendingRepeat() throws Exception {
        repeaterToRecorder(1, 1);
        ModuleManager.startModule(new ModuleStarter(repeater));
        awaitSignals(1, 500);
        // Changing a setting, here the minutes, while a repeat is pending must drop that repeat.
        // No second signal arrives, and the process is no longer kept alive.
        repeater.getModuleHash().put(RepeatConfig.min, 5);
        awaitSignals(1, 1200);
        assertFalse(process().config.alwaysAlive);
    }
}
