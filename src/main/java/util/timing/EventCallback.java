package util.timing;

import messages.ResponseMessage;

/**
 * Receives one ResponseMessage event from the caller.
 */
public interface EventCallback {
    void onEvent(ResponseMessage event);
}
