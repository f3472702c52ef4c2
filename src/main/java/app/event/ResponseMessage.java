package app.event;

import app.process.ProcessRef;

/**
 * Base of every message a process receives; sender is the process that sent it, when known.
 */
public class ResponseMessage {
    public ProcessRef sender;
}
