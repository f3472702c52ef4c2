/*
 * A Gson TypeAdapterFactory that gives one shared adapter to two exact raw classes; toString names
 * the second class first.
 */
package gson.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.reflect.TypeToken;

public class EitherClassAdapterFactory implements TypeAdapterFactory {
	public final Class firstType;
	public final Class secondType;
	public final TypeAdapter adapter;

	public EitherClassAdapterFactory(Class firstType, Class secondType, TypeAdapter adapter) {
		this.firstType = firstType;
		this.secondType = secondType;
		this.adapter = adapter;
	}

	@SuppressWarnings("unchecked")
	@Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// Subclasses and other types get null, which makes Gson try its next factory; a registered
		// List matches both List<String> and List<Integer>.
		return (type.getRawType() == firstType || type.getRawType() == secondType) ? adapter : null;
	}

	@Override public String toString() {
		return "Factory[type=" + secondType.getName() + "+" + firstType.getName() + ",adapter=" + adapter + "]";
	}
}
