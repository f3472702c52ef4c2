/*
 * Holds a process's FIFO message queue and turns each message into a call on the matching
 * BaseProcess hook. Subclasses implement loop; poll takes messages from the front and enqueue
 * appends them at the back. While the process is alive, dispatch runs the handlers and routes any
 * handler failure back into onStart as an error message. After termination, dispatch does the
 * teardown triggered by EndProcessMsg.
 */
package app.process;

import app.configmsg.ConfigMsg;
import app.diagnostics.AppLog;
import app.event.Event;
import app.event.ExternalEvent;
import app.event.ResponseMessage;
import app.event.SubscriptionEvent;
import app.linkmsg.ModuleDataMsg;
import app.diagnostics.Strings;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * MessageLooper
 * 进程消息循环：消息分发、错误恢复与退出。
 */
abstract public class MessageLooper {

    public final BaseProcess process;
    public final LinkedList<ResponseMessage> queue = new LinkedList<>();
    /**
     * Set false by BaseProcess.init just after the start message is queued.
     */
    public boolean skipReplies;

    /**
     * Becomes true on the first ProcessMsg; the end message reaches onStart only if the process
     * had started.
     */
    public boolean started = false;

    public MessageLooper(BaseProcess process) {
        this.process = process;
    }

    // 入队消息；进程已结束或消息为空时拒绝。
    // skipReplies 时 ExternalEvent 被丢弃，但仍视为已接收。
    public boolean enqueue(ResponseMessage message) {
        if (message != null && process.alive) {
            if (skipReplies && message instanceof ExternalEvent) {
              return true;
            }
            queue.add(message);
            return true;
        }
        return false;
    }

    /**
     * 进程消息及错误恢复机制。
     *
     * <p>本方法用于分发并处理进程消息 msg。
     * 主要流程如下：
     * <ul>
     *   <li>根据消息类型分发至不同处理逻辑。</li>
     *   <li>捕获并记录异常，将错误消息交给 onStart 处理。</li>
     *   <li>进程结束时（EndProcessMsg），清理订阅与引用并通知等待者。</li>
     * </ul>
     *
     * @param message 需要处理的事件或消息
     **/
    public void dispatch(ResponseMessage message) {
        // After termination, every message except EndProcessMsg is dropped without calling a hook.
        if (!process.alive) {
            if (message instanceof EndProcessMsg) {
                if (started) {
                    try {
                        process.onStart((ProcessMsg) message);
                    }
                    catch (Throwable ex) {
                        AppLog.log("ERROR", process.tag, "Process end error", ex);
                    }
                }
                // Drops both the single and the queued subscribers, so no further events are
                // dispatched to them.
                synchronized (process.config) {
                    process.config.current = null;
                    process.config.pending.clear();
                }
                ProcessRefRegistry registry = process.refs;
                HashMap<String, ProcessRef> refs;
                // Dead references are pruned, then the map is copied and cleared under the lock,
                // so the unsubscribe calls below run without holding it.
                synchronized (registry) {
                    registry.removeDead();
                    refs = (HashMap<String, ProcessRef>) registry.refs.clone();
                    registry.refs.clear();
                }
                for(ProcessRef parentRef : refs.values()) {
                    BaseProcess parent = parentRef.getProcess();
                    if (parent != null) {
                        parent.config.unsubscribe(new ProcessRef(parent), null);
                    }
                }
                // finishing is set before the notify, so the woken waiter sees it.
                synchronized (process) {
                    process.finishing = true;
                    process.notify();
                }
                process.looper.loop();
            }
            return;
        }
        try {
            // Order matters: a message that is an instance of several of these types goes to the
            // first matching hook, and a type matching none is ignored.
            if (message instanceof ExternalEvent) {
                process.onCommand((ExternalEvent)message);
            }
            else if (message instanceof ProcessMsg) {
                ProcessMsg procMsg = (ProcessMsg) message;
                if (!started) {
                    started = true;
                }
                process.onStart(procMsg);
            }
            else if (message instanceof Event) {
                process.onReply((Event) message);
            }
            else if (message instanceof ConfigMsg) {
                process.onEvent((ConfigMsg) message);
            }
            else if (message instanceof SubscriptionEvent) {
                process.onSubscribe((SubscriptionEvent) message);
            }
            else if (message instanceof ModuleDataMsg) {
                process.onData((ModuleDataMsg) message);
            }
      } catch (Throwable ex) {
            // A failure is reported only if the process is still alive; one raised after terminate
            // is swallowed silently.
            if (process.alive) {
                AppLog.log(
                        "ERROR",
                        process.tag,
                        Strings.newBuilder("Process error: ").append(message.toString()).toString(),
                        ex
                );
                try {
                    // The error message carries this process as its sender when selfRef exists; if
                    // onStart throws again, that second failure is only logged.
                    ErrorProcessMsg errEvent = new ErrorProcessMsg(message.toString(), ex);
                    
                    ProcessRef ref = process.selfRef;

                    if (ref != null) {
                        errEvent.sender = ref;
                    }

                    // 兜底：直接交给 onStart。
                    process.onStart(errEvent);
                } catch (Throwable t) {
                    AppLog.log("ERROR", (process.tag), "Process fatal: ERROR", t);
                }
            }
        }
    }

    public abstract void loop();

    /**
     * Returns null for an empty queue instead of throwing.
     */
    public ResponseMessage poll() {
        return queue.isEmpty() ? null : queue.removeFirst();
    }
}
