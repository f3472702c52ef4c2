package gson.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.reflect.TypeToken;

/** Returns the adapter only for a type token equal to the registered one. */
public class ExactTypeAdapterFactory implements TypeAdapterFactory {
	public final TypeToken typeToken;
	public final TypeAdapter adapter;

	public ExactTypeAdapterFactory(TypeToken typeToken, TypeAdapter adapter) {
		this.typeToken = typeToken;
		this.adapter = adapter;
	}

	@Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// Any token not equal to the registered one gets null, which leaves the type to other
		// factories.
		return type.equals(typeToken) ? adapter : null;
	}
}
