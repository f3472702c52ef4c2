package app.telegram.queue;

import com.pengrad.telegrambot.response.BaseResponse;

/**
 * Gets the response to an OutgoingMessage, or null when the request could not be made.
 */
public interface ResponseCallback {
    void onResponse(BaseResponse response);
}
