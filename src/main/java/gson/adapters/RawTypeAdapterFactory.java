/*
 * A Gson TypeAdapterFactory that hands one shared adapter to a single raw class.
 */
package gson.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.reflect.TypeToken;

/** Returns the adapter only for the registered raw type. */
public class RawTypeAdapterFactory implements TypeAdapterFactory {
	public final Class rawType;
	public final TypeAdapter adapter;

	public RawTypeAdapterFactory(Class rawType, TypeAdapter adapter) {
		this.rawType = rawType;
		this.adapter = adapter;
	}

	@SuppressWarnings("unchecked")
	@Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// Matches on the raw class alone: a registered List serves List<String> but not ArrayList,
		// which gets null.
		return type.getRawType() == rawType ? adapter : null;
	}

	@Override public String toString() {
		return "Factory[type=" + rawType.getName() + ",adapter=" + adapter + "]";
	}
}
