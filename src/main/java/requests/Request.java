package requests;

import app.event.ResponseMessage;

/**
 * A request a module sends through its outputs; its name is the output it goes out on, and it
 * starts the modules linked to that output by a start link.
 */
public class Request extends ResponseMessage {
    public final String name;

    public Request(Object name) {
        this.name = name.toString();
    }
}
