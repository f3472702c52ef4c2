/*
 * Single-method callback receiving one ResponseMessage event and returning nothing.
 */
package util.timing;

import app.event.ResponseMessage;

public interface EventCallback {
    void onEvent(ResponseMessage event);
}
