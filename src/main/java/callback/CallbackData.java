package callback;

import java.util.LinkedHashMap;

/**
 * Form fields given as name, value, name, value ... in the order they are sent.
 */
public class CallbackData {
    public final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    public CallbackData(Object... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            fields.put(pairs[i].toString(), pairs[i + 1]);
        }
    }
}
