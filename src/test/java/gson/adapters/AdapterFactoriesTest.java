/*
 * Registers each adapter factory on its own Gson and checks which declared types it serves with
 * the shared TAG adapter, judged by the JSON it produces. Types a factory does not serve fall back
 * to Gson's reflective or built-in adapters, which show up as an object, an array or a plain
 * string. RuntimeTypeAdapter is checked last, outside any factory, writing a Sub through a
 * Base-typed adapter.
 */
package gson.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AdapterFactoriesTest {
    static class Base {
        int n = 1;
    }

    static class Sub extends Base {
        String s = "x";
    }

    /**
     * Writes any value as a string holding its runtime simple class name, so each assertion shows
     * which adapter wrote it; reads "sub" as a Sub and any other string as a Base.
     */
    static final TypeAdapter<Object> TAG = new TypeAdapter<Object>() {
        @Override public void write(JsonWriter out, Object value) throws IOException {
            out.value("tag:" + value.getClass().getSimpleName());
        }

        @Override public Object read(JsonReader in) throws IOException {
            return in.nextString().equals("sub") ? new Sub() : new Base();
        }
    };

    static Gson with(TypeAdapterFactory factory) {
        return new GsonBuilder().registerTypeAdapterFactory(factory).create();
    }

    @Test
    public void factoriesServeTheirAdapterForTheirTypesOnly() {
        // Raw matching is on Base alone: a Sub gets no TAG and is written reflectively as an
        // object.
        Gson raw = with(new RawTypeAdapterFactory(Base.class, TAG));
        assertEquals("\"tag:Base\"", raw.toJson(new Base()));
        assertTrue(raw.toJson(new Sub()).startsWith("{"));

        for (TypeAdapterFactory pair : new TypeAdapterFactory[]{
                new ClassPairAdapterFactory(Base.class, Sub.class, TAG),
                new EitherClassAdapterFactory(Sub.class, Base.class, TAG)}) {
            assertEquals("\"tag:Sub\"", with(pair).toJson(new Sub()));
            assertEquals("\"tag:Base\"", with(pair).toJson(new Base()));
            assertEquals("\"a\"", with(pair).toJson("a"));
        }

        Gson exact = with(new ExactTypeAdapterFactory(new TypeToken<List<String>>(){}, TAG));
        List<String> list = Arrays.asList("a");
        // The same list is passed both times; only the declared type given to toJson decides
        // whether the exact factory applies.
        assertEquals("\"tag:ArrayList\"", exact.toJson(list, new TypeToken<List<String>>(){}.getType()));
        assertEquals("[\"a\"]", exact.toJson(list, new TypeToken<List<Object>>(){}.getType()));

        Gson hierarchy = with(new TypeHierarchyAdapterFactory(Base.class, TAG));
        assertEquals("\"tag:Sub\"", hierarchy.toJson(new Sub()));
        assertTrue(hierarchy.fromJson("\"sub\"", Base.class) instanceof Sub);
        try {
            // TAG reads "base" as a Base, which is not a Sub, so asking for a Sub must fail with
            // JsonSyntaxException.
            hierarchy.fromJson("\"base\"", Sub.class);
            fail();
        } catch (JsonSyntaxException expected) {
        }

        Gson plain = new Gson();
        TypeAdapter<Base> reflective = new RuntimeTypeAdapter<>(plain, plain.getAdapter(Base.class), Base.class);
        // Sub's own field comes before the field it inherits from Base.
        assertEquals("{\"s\":\"x\",\"n\":1}", reflective.toJson(new Sub()));
        TypeAdapter<Object> custom = new RuntimeTypeAdapter<>(plain, TAG, Base.class);
        assertEquals("\"tag:Sub\"", custom.toJson(new Sub()));
    }
}
