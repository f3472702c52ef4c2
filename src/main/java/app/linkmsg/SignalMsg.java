package app.linkmsg;

import requests.Request;

/**
 * A signal a module sends on its output name (a repeater's "Repeat"); value is the signal's state.
 */
public class SignalMsg extends Request {
    public final boolean value;

    public SignalMsg(String name, boolean value) {
        super(name);
        this.value = value;
    }
}
