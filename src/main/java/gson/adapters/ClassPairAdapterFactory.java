/*
 * A Gson TypeAdapterFactory that hands one shared adapter to two exact raw classes.
 */
package gson.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.reflect.TypeToken;

/** Returns the adapter for either of the two registered raw types. */
public class ClassPairAdapterFactory implements TypeAdapterFactory {
	public final Class firstType;
	public final Class secondType;
	public final TypeAdapter adapter;

	public ClassPairAdapterFactory(Class firstType, Class secondType, TypeAdapter adapter) {
		this.firstType = firstType;
		this.secondType = secondType;
		this.adapter = adapter;
	}

	@SuppressWarnings("unchecked")
	@Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// Only identical raw classes match, so a subclass of either gets null and Gson asks its
		// next factory; type arguments are ignored.
		return (type.getRawType() == firstType || type.getRawType() == secondType) ? adapter : null;
	}

	@Override public String toString() {
		return "Factory[type=" + firstType.getName() + "+" + secondType.getName() + ",adapter=" + adapter + "]";
	}
}
