/*
 * A Gson TypeAdapterFactory that serves one adapter for every type assignable to a base class,
 * wrapping it so that reads are checked against the requested class.
 */
package gson.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;

/**
 * Serves every subtype of a base type and checks that values read are instances of the requested type.
 */
public class TypeHierarchyAdapterFactory implements TypeAdapterFactory {
	public final Class baseType;
	public final TypeAdapter adapter;

	public TypeHierarchyAdapterFactory(Class baseType, TypeAdapter adapter) {
		this.baseType = baseType;
		this.adapter = adapter;
	}

	@Override public <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> type) {
		final Class<? super T2> rawType = type.getRawType();
		// Unrelated types get null so that Gson moves to its next factory; each matching call
		// builds a new wrapper.
		if (!baseType.isAssignableFrom(rawType))
			return null;

		return (TypeAdapter<T2>)new TypeAdapter<Object>() {
			@Override public Object read(JsonReader in) throws IOException {
				Object result = adapter.read(in);
				// A null read passes unchecked. Otherwise, with base Number, asking for Integer
				// while the adapter returns a Double throws JsonSyntaxException.
				if (result != null && !rawType.isInstance(result))
					throw new JsonSyntaxException("Expected a " + rawType.getName() + " but was " + result.getClass().getName());
				return result;
			}

			@Override public void write(JsonWriter out, Object value) throws IOException {
				// Writes go straight to the adapter without any check.
				adapter.write(out, value);
			}
		};
	}

	@Override public String toString() {
		return "Factory[typeHierarchy=" + baseType.getName() + ",adapter=" + adapter + "]";
	}
}
