/*
 * Exercises the process framework. It covers how ProcessLauncher names, registers and shares
 * processes, how messages are sent to the matching handler on the process thread, and delayed
 * posts under different thread modes. It also covers subscriptions, termination, cleanup of unused
 * processes by GlTask.cleanupTask, and ReplyBuffer replay. The Rec family records each message it
 * handles, together with the handling thread's name, in a blocking queue. next() waits up to 5 s
 * for the next entry and fails when none arrives. start() swallows the StartProcessMsg, so later
 * next() calls see only the messages a test sends. reset ends every process after each test, and
 * the tests rely on names starting again at "Rec-0".
 */
package app.process;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.configmsg.ConfigMsg;
import app.event.Event;
import app.event.ExternalEvent;
import app.event.ResponseMessage;
import app.event.SubscriptionEvent;
import app.linkmsg.ModuleDataMsg;
import app.modules.ModulesJobsTest;

import gl.surface.GlTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric supplies the Android main looper that the Looped process and ShadowLooper need.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessFrameworkTest {

    /** The process being run: records every message it gets and the thread it got it on. */
    public static class Rec extends BaseProcess {
        /**
         * A blocking queue lets the test thread poll with a timeout while the process thread adds.
         */
        public final LinkedBlockingQueue<ResponseMessage> got = new LinkedBlockingQueue<>();
        /**
         * Kept in the same order as got, so index 1 is the thread of the first message after the
         * start message.
         */
        public final List<String> threads = new ArrayList<>();
        /**
         * Counted down when a "hold" reply starts, so the test knows the process thread is blocked
         * inside onReply.
         */
        public final CountDownLatch entered = new CountDownLatch(1);
        /**
         * The latch a "hold" reply waits on; the test sets it before sending "hold".
         */
        public CountDownLatch hold;
        public final ReplyBuffer buffer = new ReplyBuffer("init", this);

        public Rec() {
            tag = "RecProcess";
        }

        /**
         * The thread name is recorded before the message is queued. So once next() has returned a
         * message, its thread entry is already present.
         */
        void add(ResponseMessage m) {
            threads.add(Thread.currentThread().getName());
            got.add(m);
        }

        @Override public void onStart(ProcessMsg m) { add(m); }
        @Override public void onCommand(ExternalEvent m) { add(m); }
        @Override public void onEvent(ConfigMsg m) { add(m); }
        @Override public void onSubscribe(SubscriptionEvent m) { add(m); }
        @Override public void onData(ModuleDataMsg m) { add(m); }

        @Override
        public void onReply(Event m) throws java.io.IOException {
            // Throws on purpose so the tests can check that the error reaches onStart as an
            // ErrorProcessMsg and that handling continues.
            if ("boom".equals(m.getKey())) throw new IllegalStateException("boom");
            if ("hold".equals(m.getKey())) {
                entered.countDown();
                // Blocks the process thread until the test releases hold; an interrupt just ends
                // the wait. The event then falls through and is recorded.
                try { hold.await(); } catch (InterruptedException e) { }
            }
            // The null check covers sends made with a null sender ref. When accept returns true
            // the buffer has taken the event, so it is not recorded now.
            if ("buffered".equals(m.sender == null ? null : m.sender.tag) && buffer.accept(m)) return;
            add(m);
        }
    }

    public static class Shared extends Rec { public Shared() { tag = "SharedProcess"; fixedName = true; } }
    /**
     * Thread mode 0; the tests check that delayed posts, errors and terminate still behave as for
     * Rec.
     */
    public static class Direct extends Rec { public Direct() { threadMode = 0; } }
    public static class Looped extends Rec { public Looped() { tag = "LoopedProcess"; threadMode = 3; } }
    /**
     * One unused minute makes it eligible for cleanup once its graceNs lies more than a minute in
     * the past.
     */
    public static class Idle extends Rec { public Idle() { unusedMinutes = 1; } }
    public static class Noname extends BaseProcess { }

    @After
    public void reset() throws InterruptedException {
        ModulesJobsTest.endProcesses();
    }

    static ProcessRef launch(Class<?> cls, String name, boolean lookupOnly) {
        ProcessLauncher launcher = new ProcessLauncher(cls, "test");
        launcher.processName = name;
        launcher.lookupOnly = lookupOnly;
        return launcher.start();
    }

    static Rec start(Class<?> cls) throws InterruptedException {
        Rec p = (Rec) launch(cls, null, false).getProcess();
        assertTrue(next(p) instanceof StartProcessMsg);
        return p;
    }

    static ResponseMessage next(Rec p) throws InterruptedException {
        ResponseMessage m = p.got.poll(5, SECONDS);
        assertNotNull("no message", m);
        return m;
    }

    static Object key(ResponseMessage m) {
        // Reduces a message to one comparable value: an Event's key, a ProcessMsg's command
        // number, or else the message itself.
        return m instanceof Event ? ((Event) m).getKey() : m instanceof ProcessMsg ? ((ProcessMsg) m).commandProcess : m;
    }

    // --- one test a job ---

    @Test
    public void launcherNamesRegistersAndShares() throws Exception {
        ProcessRef first = launch(Rec.class, null, false);
        ProcessRef second = launch(Rec.class, null, false);
        // Names count up per class: the first launch is "Rec-0", the next "Rec-1".
        assertEquals("Rec-0", first.tag);
        assertEquals("Rec-1", second.tag);
        assertSame(first.getProcess(), ProcessRegistry.byUniqueName.get("Rec-0"));
        StartProcessMsg start = (StartProcessMsg) next((Rec) first.getProcess());
        assertEquals("test", start.requester);

        assertEquals("Shared", launch(Shared.class, null, false).tag);
        // A lookup-only launch finds the shared instance that the normal launch created.
        assertSame(launch(Shared.class, null, false).getProcess(), launch(Shared.class, null, true).getProcess());
    }

    @Test
    public void dispatchesInOrderByTypeOnTheProcessThread() throws Exception {
        Rec p = start(Rec.class);
        // One message of each kind that Rec has a handler for.
        ResponseMessage[] sent = {new ExternalEvent(), new ProcessMsg(3), new Event("e"), new ConfigMsg() { },
                new SubscriptionEvent("s"), new ModuleDataMsg(1, null)};
        for (ResponseMessage m : sent) assertTrue(p.selfRef.send(m, null));
        // The same objects come back in the order they were sent, all handled on the thread named
        // after the unique name.
        for (ResponseMessage m : sent) assertSame(m, next(p));
        for (String thread : p.threads) assertEquals("Rec-0", thread);

        p.postDelayed(50, new Event("later"));
        assertEquals("later", key(next(p)));
        Rec direct = start(Direct.class);
        direct.postDelayed(50, new Event("later"));
        assertEquals("later", key(next(direct)));

        Looped looped = (Looped) start(Looped.class);
        looped.postDelayed(50, new Event("later"));
        // Runs the main looper for 100 ms so the 50 ms delayed post of the Looped process fires.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("later", key(next(looped)));
        assertEquals("Looped-0", looped.threads.get(1));
    }

    @Test
    public void subscribeSendsStatesAndDeliversEvents() throws Exception {
        Rec owner = start(Rec.class);
        Rec sub = start(Rec.class);
        owner.deliver(new SubscriptionEvent("state"));

        assertTrue(owner.selfRef.subscribe(sub.selfRef, "video", new Event("hello"), false));
        // The owner first gets a ProcessMsg with command 3, then the event passed to subscribe.
        assertEquals(3, key(next(owner)));
        assertEquals("hello", key(next(owner)));
        SubAsProcessMsg subscribed = (SubAsProcessMsg) next(sub);
        // The subscriber is told with command 4, the channel name and the owner as sender, then
        // gets the stored state.
        assertEquals(4, subscribed.commandProcess);
        assertEquals("video", subscribed.name);
        assertEquals(owner.uniqueName, subscribed.sender.tag);
        assertEquals("state", ((SubscriptionEvent) next(sub)).key);
        assertTrue(sub.refs.refs.containsKey(owner.uniqueName));

        assertTrue(owner.deliver(new Event("news")));
        assertEquals("news", key(next(sub)));

        sub.terminate("bye");
        // Terminating the subscriber tells the owner with command 4's counterpart 6, naming the
        // leaver, and then with command 7.
        SubAsProcessMsg left = (SubAsProcessMsg) next(owner);
        assertEquals(6, left.commandProcess);
        assertEquals(sub.uniqueName, left.sender.tag);
        assertEquals(7, key(next(owner)));
        // With no subscriber left, deliver reports false.
        assertFalse(owner.deliver(new Event("nobody")));
    }

    @Test
    public void terminateAndEndAllLeaveOnlyTheEndMessage() throws Exception {
        Rec p = start(Rec.class);
        Rec other = start(Rec.class);
        // tell ends the process with the given reason; the ref then reports it dead, and its
        // registry entry is gone.
        assertTrue(p.selfRef.tell("bye"));
        EndProcessMsg end = (EndProcessMsg) next(p);
        assertEquals("bye", end.reason);
        assertFalse(p.selfRef.isAlive());
        assertNull(ProcessRegistry.byUniqueName.get(p.uniqueName));
        assertFalse(p.selfRef.tell("again"));

        ProcessRegistry.endAll();
        assertTrue(next(other) instanceof EndProcessMsg);
        // After endAll, launching yields no process.
        assertNull(launch(Rec.class, null, false).getProcess());
    }

    @Test
    public void cleanupEndsUnusedProcesses() throws Exception {
        Idle idle = (Idle) start(Idle.class);
        GlTask.cleanupTask.run();
        // The first run leaves the process alone because its grace time has not passed.
        assertTrue(idle.alive);
        // Moving graceNs back 121 s puts it beyond the one unused minute, so the next run ends the
        // process with reason "DestroyUnused".
        idle.config.graceNs = System.nanoTime() - 121_000_000_000L;
        GlTask.cleanupTask.run();
        assertEquals("DestroyUnused", ((EndProcessMsg) next(idle)).reason);
    }

    @Test
    public void replyBufferReplaysHeldEventsAfterTheReply() throws Exception {
        Rec p = start(Rec.class);
        ProcessRef from = new ProcessRef();
        from.tag = "buffered";
        for (String k : new String[]{"a", "b", "init", "c"}) p.selfRef.send(new Event(k), from);
        // "a" and "b" came before "init", so they are held and replayed after it; "c" arrives
        // after "init" and keeps its place.
        for (String k : new String[]{"init", "a", "b", "c"}) assertEquals(k, key(next(p)));
    }

    // --- branches ---

    @Test
    public void namingAndSharingRules() throws Exception {
        ProcessRef named = launch(Rec.class, "mod-7", false);
        // With an explicit name, a second launch reuses the process, a lookup finds it, an unknown
        // name looked up gives null, and a null name makes a separate process.
        assertSame(named.getProcess(), launch(Rec.class, "mod-7", false).getProcess());
        assertSame(named.getProcess(), launch(Rec.class, "mod-7", true).getProcess());
        assertNull(launch(Rec.class, "mod-8", true).getProcess());
        assertNotSame(named.getProcess(), launch(Rec.class, null, false).getProcess());

        // Each pair must make start throw: an Integer requester, a class that is not a process,
        // and a process with no tag.
        for (Object[] bad : new Object[][]{{Rec.class, 5}, {String.class, "test"}, {Noname.class, "test"}}) {
            try {
                new ProcessLauncher((Class<?>) bad[0], bad[1]).start();
                fail();
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void errorsGoToOnStartAndTheProcessGoesOn() throws Exception {
        for (Class<?> cls : new Class<?>[]{Rec.class, Direct.class}) {
            Rec p = start(cls);
            Event boom = new Event("boom");
            p.selfRef.send(boom, null);
            ErrorProcessMsg error = (ErrorProcessMsg) next(p);
            // The error message carries the failed event's text and the thrown exception as cause,
            // with the process's own ref as sender.
            assertEquals(boom.toString(), error.error);
            assertEquals("boom", error.cause.getMessage());
            assertSame(p, error.sender.getProcess());
            p.selfRef.send(new Event("after"), null);
            assertEquals("after", key(next(p)));
        }
    }

    @Test
    public void duplicateSubscriptionRefused() throws Exception {
        Rec owner = start(Rec.class);
        Rec a = start(Rec.class);
        Rec b = start(Rec.class);
        assertTrue(owner.selfRef.subscribe(a.selfRef, "x", new Event(1), false));
        // The same subscriber is refused a second time, even under another name and with the flag
        // true. Only the two accepted subscriptions stay pending.
        assertFalse(owner.selfRef.subscribe(a.selfRef, "y", new Event(2), true));
        assertTrue(owner.selfRef.subscribe(b.selfRef, "x", new Event(3), false));
        assertFalse(owner.selfRef.subscribe(b.selfRef, "x", new Event(4), false));
        assertFalse(owner.selfRef.subscribe(a.selfRef, "x", new Event(5), false));
        assertEquals(2, owner.config.pending.size());
        assertNull(owner.config.current);
    }

    @Test
    public void nothingAfterTerminateButTheEndMessage() throws Exception {
        for (Class<?> cls : new Class<?>[]{Rec.class, Direct.class}) {
            Rec p = start(cls);
            // For the threaded Rec, the process thread is blocked inside "hold" and "queued" waits
            // behind it, so terminate hits a busy process.
            if (cls == Rec.class) {
                p.hold = new CountDownLatch(1);
                p.selfRef.send(new Event("hold"), null);
                assertTrue(p.entered.await(5, SECONDS));
                p.selfRef.send(new Event("queued"), null);
            }
            assertTrue(p.terminate("end"));
            // After terminate, send refuses new messages.
            assertFalse(p.selfRef.send(new Event("late"), null));
            if (p.hold != null) p.hold.countDown();
            // The message already being handled completes and is recorded, "queued" is never
            // handled, and the end message comes last.
            if (cls == Rec.class) assertEquals("hold", key(next(p)));
            assertTrue(next(p) instanceof EndProcessMsg);
            // Waits on the process's monitor, for at most 5 s, until it reports finishing.
            synchronized (p) {
                if (!p.finishing) p.wait(5000);
            }
            assertTrue(p.finishing);
            assertNull(p.got.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void cleanupKeepsRetainedAndUsedProcesses() throws Exception {
        Idle retained = (Idle) start(Idle.class);
        retained.setRetain(true);
        Idle subscribed = (Idle) start(Idle.class);
        subscribed.selfRef.subscribe(start(Rec.class).selfRef, "x", new Event(1), false);
        Idle expired = (Idle) start(Idle.class);
        // Rec sets no unused minutes, so it is not expected to be cleaned up even when aged.
        Rec never = start(Rec.class);
        long old = System.nanoTime() - 121_000_000_000L;
        for (BaseProcess p : new BaseProcess[]{retained, subscribed, expired, never}) p.config.graceNs = old;

        GlTask.cleanupTask.run();
        assertFalse(expired.alive);
        // Only the expired process ends. Being retained, or having a subscriber, keeps a process
        // alive.
        assertTrue(retained.alive && subscribed.alive && never.alive);
        retained.setRetain(false);
        // Aged again before the second run, which now ends the process that is no longer retained.
        retained.config.graceNs = old;
        GlTask.cleanupTask.run();
        assertFalse(retained.alive);
    }
}
