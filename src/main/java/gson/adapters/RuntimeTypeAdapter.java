package gson.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/** Writes values with the adapter of their runtime type where the declared type allows it. */
public final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {
	public final Gson gson;
	public final Type type;
	public final TypeAdapter<T> delegate;

	public RuntimeTypeAdapter(Gson gson, TypeAdapter<T> delegate, Type type) {
		this.gson = gson;
		this.delegate = delegate;
		this.type = type;
	}

	/**
	 * Only a non-null value whose declared type is Object, a type variable or a plain class is
	 * looked up by its runtime class. Parameterized declared types always use the delegate.
	 */
	@Override public void write(JsonWriter out, T value) throws IOException {
		TypeAdapter chosen = delegate;
		Type runtimeType = type;
		if (value != null && (runtimeType == Object.class || runtimeType instanceof TypeVariable || runtimeType instanceof Class)) {
			// Not parameterized: use the runtime class of the value
			runtimeType = value.getClass();
		}
		// A reflective adapter for the runtime type loses against a non-reflective declared one
		if (runtimeType != type) {
			chosen = gson.getAdapter(TypeToken.get(runtimeType));
			// Keeps a custom declared adapter when the runtime type would only get a reflective
			// one.
			if (chosen instanceof ReflectiveTypeAdapterFactory.Adapter && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
				chosen = delegate;
			}
		}

		chosen.write(out, value);
	}

	@Override public T read(JsonReader in) throws IOException {
		// Reading has no value to inspect, so it always uses the declared type's adapter.
		return delegate.read(in);
	}
}
