/*
 * Callback that hands each received event to its process twice: once through deliver to the
 * subscription handler, and once into the process's own queue via selfRef. Relaying stops once the
 * process is finishing.
 */
package app.process;

import app.event.ResponseMessage;
import util.timing.EventCallback;

/**
 * ProcessMessageRelay
 * 进程消息中继：将内部事件再投递回自身。
 */
public final class ProcessMessageRelay implements EventCallback {

    public final BaseProcess process;

    public ProcessMessageRelay(BaseProcess baseProcess) {
        process = baseProcess;
    }

    @Override
    public final void onEvent(ResponseMessage event) {
        if (!process.finishing) {
            process.deliver(event);
            ProcessRef sendRef = process.selfRef;
            sendRef.sendMessage(event, sendRef, true); // 再投递到自身的消息队列
        }
    }
}
