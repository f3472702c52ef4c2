package app.configmsg;

import app.event.ResponseMessage;

/**
 * A change in a config hash, sent to the hash's listeners and to processes that watch it.
 */
public class ConfigMsg extends ResponseMessage {
}
