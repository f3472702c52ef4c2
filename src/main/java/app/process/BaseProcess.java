/*
 * Base for every process in the message system. init builds the self reference, the subscription
 * handler, the reference registry and a looper chosen by threadMode, then queues the start
 * message. The looper calls back into the on* hooks, which subclasses override. deliver and the
 * event helpers go through the SubscriptionHandler, while postDelayed schedules a message on the
 * thread's Handler or on a timer. terminate unregisters the process and leaves only an end message
 * queued, after which alive stays false.
 */
package app.process;

import android.os.Handler;
import android.os.SystemClock;

import app.configmsg.ConfigMsg;
import app.core.TaskRunnable;
import app.diagnostics.DispatchTask;
import app.event.ErrorEvent;
import app.event.Event;
import app.event.ExternalEvent;
import app.event.LifecycleEvent;
import app.event.ResponseMessage;
import app.event.SubscriptionEvent;
import app.linkmsg.ModuleDataMsg;
import app.looper.DirectMessageLooper;
import app.looper.ThreadedMessageLooper;
import app.modules.ModuleLinkHandler;
import app.thread.ThreadUtils;
import app.diagnostics.Strings;

import java.io.IOException;

/**
 * BaseProcess
 * 进程基类：消息循环、订阅分发、事件入队/出队。
 */
public class BaseProcess {
    /**
     * Created in init together with config, refs and looper; all four are null until init runs.
     */
    public ProcessRef selfRef;
    public SubscriptionHandler config;
    public ProcessRefRegistry refs;
    public MessageLooper looper;

    public String tag = null;
    /**
     * A value of 0 selects a DirectMessageLooper; any other value is passed to
     * ThreadedMessageLooper as its mode.
     */
    public int threadMode = 1;
    public boolean fixedName = false;
    public boolean skipClassIndex = false;
    /**
     * Above zero, ProcessLauncher adds the process to ProcessRegistry.liveProcesses; toString
     * shows it as delUnused.
     */
    public int unusedMinutes = 0;
    /**
     * The name the process was launched under; ProcessRegistry.unregister uses it to drop the
     * matching byName entry.
     */
    public String parentTag = null;
    public String uniqueName = null;

    public long startNanos;

    /**
     * Volatile because ProcessRef and the looper read it from other threads; once false, enqueue
     * rejects messages and dispatch handles only EndProcessMsg.
     */
    public volatile boolean alive = true;
    /**
     * Set by the looper's end handling before it notifies threads waiting on this object;
     * ProcessMessageRelay stops relaying once it is true.
     */
    public boolean finishing = false;


    /**
     * 结束当前进程。
     *
     * <p>本方法从注册表注销进程，清空消息队列并投递结束消息。
     *
     * @param reason 结束原因
     * @return 进程是否成功结束
     */
    public synchronized boolean terminate(String reason) {
        if (!alive) {
            return false;
        } else {
            ProcessRegistry.unregister(this);
            // The end message must be enqueued while alive is still true, because enqueue refuses
            // messages for a dead process; clearing first drops everything still pending.
            synchronized (looper) {
                looper.queue.clear();
                looper.enqueue(new EndProcessMsg(reason));
            }
            alive = false;
            return true;
        }
    }

    /**
     * Only callable on subclasses that are ModuleLinkHandler; the cast supplies the module that
     * owns the new process, and this process becomes the requester and the sender of msg.
     */
    public ProcessRef createProcess(Class cls, StartProcessMsg msg) {
        ProcessLauncher launcher = new ProcessLauncher(cls, selfRef);
        launcher.address = msg;
        launcher.owner = ((ModuleLinkHandler) this).module;
        return launcher.start();
    }

    public Handler getHandler() {
        // Null when threadMode is 0 (a DirectMessageLooper) or 1 (a plain thread, no handler).
        return looper instanceof ThreadedMessageLooper ? ((ThreadedMessageLooper) looper).handler : null;
    }

    public void setRetain(boolean retainForever) {
        config.alwaysAlive = retainForever;
        config.touch();
    }

    /**
     * Must run before any message is sent: selfRef, config and refs are created before the looper,
     * and skipReplies is cleared only after the start message has been queued.
     */
    public void init(ProcessMsg msg) {
        startNanos = SystemClock.elapsedRealtimeNanos();
        selfRef = new ProcessRef(this);
        config = new SubscriptionHandler(this);
        refs = new ProcessRefRegistry(this);
        int mode = threadMode;
        MessageLooper looper = mode != 0
                ? new ThreadedMessageLooper(this, mode)
                : new DirectMessageLooper(this);
        this.looper = looper;
        looper.enqueue(msg);
        looper.skipReplies = false;
    }

    public void onReply(Event reply) throws IOException {
    }

    public void onEvent(ConfigMsg event) throws IOException {
    }

    public void onCommand(ExternalEvent command) {
    }

    public void onStart(ProcessMsg msg) {
    }

    public void onData(ModuleDataMsg msg) throws IOException {
      
    }

    public void onSubscribe(SubscriptionEvent event) {
    }

    // 延迟投递消息：优先走线程 Handler，否则走定时器。
    public void postDelayed(long delayMillis, ResponseMessage message) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.postDelayed(new DispatchTask(this, message, 2), delayMillis);
        } else {
            ThreadUtils.startDelayedTimer(tag, delayMillis, new TaskRunnable(this, message, 3));
        }
    }

    /**
     * Returns whatever the SubscriptionHandler's dispatchEvent reports; the second argument is
     * always null here.
     */
    public boolean deliver(ResponseMessage event) {
        return config.dispatchEvent(event, null);
    }

    /**
     * Wraps the text and its cause and sends them down the same path as reportError.
     */
    public void logError(String message, Throwable error) {
        ErrorProcessMsg errEvent = new ErrorProcessMsg(message, error);
        reportError(errEvent);
    }

    // 通过事件系统上报错误。
    public void reportError(ErrorProcessMsg errEvent) {
        deliver(new ErrorEvent(errEvent));
    }
    /** 
     * 暂停当前进程。
     *
     * <p>本方法投递生命周期事件 1（暂停）。
     */
    public void pause() {
        deliver(new LifecycleEvent(1));
    }

    /** 
     * 恢复当前进程。
     *
     * <p>本方法投递生命周期事件 2（恢复）。
     */
    public void resume() {
        deliver(new LifecycleEvent(2));
    }
        
    @Override
    public String toString() {
        StringBuilder sb = Strings.newBuilder("tag='");
        Strings.appendValue(sb, tag, '\'', ", delUnused=");
        sb.append(unusedMinutes);
        sb.append(" min., lives=");
        // Lifetime in milliseconds since init; for example, 2_500_000_000 ns elapsed gives 2500.
        // Before init, startNanos is 0, so this is the time since boot.
        long lives = (SystemClock.elapsedRealtimeNanos() - startNanos) / 1000000L;
        sb.append(Strings.formatDuration(lives))
          .append(", threadMode=").append(threadMode);
        // The config text is appended only once init has created config.
        sb.append((config != null) ? Strings.newBuilder(", ").append(config.toString()).toString() : "");
        return sb.toString();
    }
 }
