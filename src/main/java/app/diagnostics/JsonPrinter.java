package app.diagnostics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * The plain Gson of the app (indented, nulls kept) and the indenting of JSON text for reading.
 */
public class JsonPrinter {
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    public static String prettyPrintJson(String json) {
        return GSON.toJson(JsonParser.parseString(json));
    }
}
