package util.timing;

/**
 * Receives one line of text: an error report, or the text a field was changed to.
 */
public interface ErrorListener {
    void onError(String text);
}
