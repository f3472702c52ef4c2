package app.process;

import app.event.ResponseMessage;

/**
 * A process command, handed to onStart. commandProcess less one: 0 start, 2 first subscriber,
 * 3 subscribed to a process, 5 a subscriber left, 6 no subscriber left, 7 end, 8 error.
 */
public class ProcessMsg extends ResponseMessage {
    public final int commandProcess;

    public ProcessMsg(int commandProcess) {
        this.commandProcess = commandProcess;
    }
}
