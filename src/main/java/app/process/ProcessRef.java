/*
 * Weak handle to a process, identified by the unique name the process had when the handle was
 * created. Every operation first resolves the process through getProcess, which yields null once
 * it is collected or no longer alive. sendMessage then appends to the target's looper queue, and
 * terminate delegates to BaseProcess.terminate. subscribe records the subscriber in the target's
 * SubscriptionHandler, queues confirmation messages on both sides and records the target in the
 * subscriber's ProcessRefRegistry.
 */
package app.process;

import android.util.Pair;

import app.diagnostics.AppLog;
import app.event.ResponseMessage;
import app.event.SubscriptionEvent;
import app.diagnostics.Strings;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Objects;

    public class ProcessRef {

    /**
     * Weak, so a held handle does not keep a finished process in memory; null for handles built
     * without a process.
     */
    public WeakReference<BaseProcess> processRef;

    /**
     * Copied once and kept after the process is gone, so it still names the target in logs and
     * serves as the registry key.
     */
    public String tag = null;

    
    public ProcessRef(BaseProcess process) {
        if (process != null) {
            processRef = new WeakReference<BaseProcess>(process);
            tag = process.uniqueName;
        }
    }
    
    /**
     * A handle with no process: getProcess returns null and isAlive returns false.
     */
    public ProcessRef() {
    }

    public BaseProcess getProcess() {
        if (processRef != null) {
            BaseProcess process = processRef.get();
            return (process != null && process.alive) ? process : null;
        }
        return null;
    }

    // 判断进程是否仍处于活动状态。
    // 引用被清理或进程已结束，都视为不存活。
    public boolean isAlive() {
        if (processRef == null) {
            return false;
        }
        BaseProcess process = processRef.get();
        return process != null && process.alive;
    }

    // 向目标进程投递消息；可抑制缺失告警。
    // 需要注意：logMissing 只影响日志输出，不影响返回值。
    public boolean sendMessage(ResponseMessage message, ProcessRef from, boolean logMissing) {
        BaseProcess process = getProcess();
        if (process == null) {
          if (logMissing) {
            AppLog.error("MInst", Strings.newBuilder("~send ").append(tag).append(" ").append((from != null) ? from.tag : "null").append(" ").append(message).toString(), null);	
          }
          return false;
        } else {
          // When the target is alive, a null message throws NullPointerException here; a non-null
          // from overwrites the message's sender. A true result means the target was found alive,
          // and the queueing itself is left to enqueue.
          if ((Objects.requireNonNull(message) != null) && (from != null)) {
              message.sender = from;
          }
          process.looper.enqueue(message);
          return true;
        }
    }

    // 向目标进程投递消息，并缺失时报错。
    public boolean send(ResponseMessage message, final ProcessRef from) {
        return sendMessage(message, from, true);
    }

    // 订阅目标进程事件，并生成订阅确认消息。
    // 要点：重复订阅返回 false；同时在订阅者的引用表中登记本进程。
    public boolean subscribe(final ProcessRef subscr, final String name, ResponseMessage onSubscribed, boolean ignoreError) {
        // onSubscribed must not be null; it is queued on the target with subscr as its sender. The
        // target's handler is touched even when the call then fails.
        BaseProcess process = getProcess();
        if (process == null) {
            AppLog.log("ERROR", "MInst", Strings.newBuilder("~subscribe ").append(tag).toString(), null);
            return false;
        }
        else {
            BaseProcess sender = subscr.getProcess();
            onSubscribed.sender = subscr;
            SubscriptionHandler config = process.config;
            config.touch();
            boolean subscribed = false;
            // If the subscriber is already gone, nothing is recorded and the result is false.
            if (sender != null) {
                synchronized (config) {
                    if (config.owner.alive) {
                        boolean found = false; // 是否为首个订阅者
                        // A single subscriber lives in current; from the second one on, all
                        // subscribers live in pending and current is null. For example, A alone
                        // gives current=A and queues a ProcessMsg(3) on the target; B then gives
                        // pending=[A,B]; C then gives pending=[A,B,C], with no ProcessMsg(3).
                        if (!config.pending.isEmpty()) {
                            boolean more;
                            Iterator<Pair<String, BaseProcess>> iter = config.pending.iterator();

                            // Walks pending: meeting the sender ends the loop with more true,
                            // meaning a duplicate; running out of entries appends the sender and
                            // leaves more false.
                            do {
                                more = iter.hasNext(); // 还有待检查的订阅者
                                if (!more) {
                                  Pair<String, BaseProcess> subscriber = new Pair<>(name, sender);
                                  config.pending.add(subscriber); // 添加订阅者
                                  break;
                                }
                            } while (iter.next().second != sender);

                            if (more) { // 已存在
                              if (ignoreError) {
                                return subscribed;
                              }
                              else {
                                AppLog.log("ERROR", "SubProcessOut", Strings.newBuilder("already added ").append(sender.uniqueName).toString(), null);
                                return subscribed;
                              }
                            }
                        }
                        else if (config.current == null) {
                          // 立即订阅无排队
                          config.current = new Pair<>(name, sender); // 设置订阅者
                          found = true; // 第一个订阅者创建
                        } 
                        else if (config.current.second != sender) {
                          // Second subscriber: the current one moves into pending ahead of the
                          // newcomer.
                          config.pending.add(config.current); // 添加到待处理
                          Pair<String, BaseProcess> subscriber = new Pair<>(name, sender);
                          config.pending.add(subscriber); // 添加订阅者
                          config.current = null; // 清除当前
                          found = false;
                        }
                        else {
                          if (ignoreError) {
                            return subscribed;
                          }
                          else {
                            AppLog.log("ERROR", "SubProcessOut", Strings.newBuilder("already added ").append(sender.uniqueName).toString(), null);
                            return subscribed;
                          }
                        } 
                        
                        if (found) {
                          process = config.owner;
                          // Queued on the target, with the subscriber as sender, only when the
                          // first subscriber has just been set.
                          ResponseMessage subscriberReady = new ProcessMsg(3);
                          subscriberReady.sender = subscr;
                          process.looper.enqueue(subscriberReady);
                        } 

                      process = config.owner;
                      ResponseMessage subscriberObserved = onSubscribed; // 加入自定义响应消息
                      process.looper.enqueue(subscriberObserved);
                      // The subscriber is sent a SubAsProcessMsg carrying the name and the target,
                      // with no log if it has gone.
                      subscr.sendMessage(new SubAsProcessMsg(4, name, config.owner), config.owner.selfRef, false);
                      subscribed = true;
                    }
                    // Each stored state event is replayed to the new subscriber; this also runs
                    // when the target was no longer alive, but not for duplicates, which returned
                    // earlier.
                    synchronized (config.statesByKey) {
                      for(SubscriptionEvent subscriberStarted: config.statesByKey.values()) {
                        subscr.send(subscriberStarted, new ProcessRef(config.owner));
                      } 
                    }
                }
                // The target is recorded in the subscriber's registry under the target's unique
                // name, and the subscriber's end handling later walks these entries; this is
                // skipped if the subscriber has ended.
                ProcessRefRegistry registry = sender.refs;
                ProcessRef subscribedRef = new ProcessRef(config.owner);
                if (registry.owner.alive) {
                    synchronized (registry) {
                        registry.refs.put(subscribedRef.tag, subscribedRef);
                        registry.removeDead();
                    }
                }
            }
            return subscribed;
        }
    }

    /**
     * Requests termination with tellMsg as the reason, and logs when the target is gone.
     */
    public boolean tell(String tellMsg) {
        return terminate(tellMsg, true);
    }
    
    // 以给定原因请求目标进程终止。
    // 注意：logMissing 只影响日志，不影响返回值。
    public boolean terminate(String reason, boolean logMissing) {
        BaseProcess process = getProcess();
        if (process == null) {
            if (logMissing) {
                AppLog.error("MInst", Strings.newBuilder("~end ").append(tag).append(" ").append(reason).toString(), null);
            }
            return false;
        } else {
            return process.terminate(reason);
        }
    }

    /**
     * False whenever either tag is null, including when both are null.
     */
    public boolean sameTag(ProcessRef name) {
        return (name != null && tag != null) && tag.equals(name.tag);
    }
    
    @Override
    public String toString() {
        return tag;
    }

    /** Debug information */
    public String describe() {
        BaseProcess process = getProcess();
        return Strings.newBuilder("working=").append(isAlive()).append(((process != null) 
            ? Strings.newBuilder(", ").append(process.toString()).toString() : "")).toString();
    }    
}
