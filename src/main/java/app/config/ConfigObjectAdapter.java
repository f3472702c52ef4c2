/*
 * One JsonSerializer whose output is chosen by an integer id fixed at construction, with one
 * shared instance per id. Ids 0 and 1 write doubles and double ranges through
 * ConfigGson.toJsonNumber. Ids 2 and 3 write ConfigHash entries and ConfigModel fields, dropping
 * empty parts. Ids 4 and 5 hand a ConfigHash to ConfigGson.writeHash with or without its model.
 * Any id outside 0 to 4 behaves like 5.
 */
package app.config;

import android.util.Range;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import config.model.ConfigModel;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

import miv.libshared.core.config.objects.ConfigHash;

public final class ConfigObjectAdapter implements JsonSerializer {
	public static final ConfigObjectAdapter HASH_WITH_MODEL = new ConfigObjectAdapter(4);
	public static final ConfigObjectAdapter HASH_NO_MODEL = new ConfigObjectAdapter(5);
	public static final ConfigObjectAdapter DOUBLE = new ConfigObjectAdapter(0);
	public static final ConfigObjectAdapter HASH = new ConfigObjectAdapter(2);
	public static final ConfigObjectAdapter DOUBLE_RANGE = new ConfigObjectAdapter(1);
	public static final ConfigObjectAdapter MAP = new ConfigObjectAdapter(3);
	public final int id;

	public ConfigObjectAdapter(int id) {
		this.id = id;
	}
	@Override public final JsonElement serialize(Object src, Type type, JsonSerializationContext context) {
		switch (id) {
			case 0 : {
				Double castedSrc = (Double) src;
				return ConfigGson.toJsonNumber(castedSrc);
			}
			case 1 : {
				Range castedSrc = (Range) src;
				JsonArray array = new JsonArray();
				// Both bounds must be Doubles; a Range of another number type throws
				// ClassCastException.
				array.add(ConfigGson.toJsonNumber((Double) castedSrc.getLower()));
				array.add(ConfigGson.toJsonNumber((Double) castedSrc.getUpper()));
				return array;
			}
			case 2 : {
				ConfigHash castedSrc = (ConfigHash) src;
				JsonObject object = new JsonObject();
				for (Map.Entry<Object, Object> e : castedSrc.entrySetSuper()) {
					String key = e.getKey().toString();
					Object val = e.getValue();
					JsonElement el = context.serialize(val);
					// Empty nested arrays and objects are left out, so {"a":{},"b":1} is written
					// as {"b":1}.
					if (el instanceof JsonArray && ((JsonArray)el).size() == 0 || el instanceof JsonObject && ((JsonObject)el).size() == 0) continue;
					object.add(key, el);
				}
				return object;
			}
			case 3 : {
				ConfigModel castedSrc = (ConfigModel) src;
				JsonObject object = new JsonObject();
				for (Map.Entry e: (Set<Map.Entry>) castedSrc.entrySet()) {
					String key = (String) e.getKey();
					Object val = e.getValue();
					JsonElement element = context.serialize(val);
					// Keys must be Strings and "values" must serialize to an array; an empty
					// "values" list is omitted.
					if (key.equals("values") && ((JsonArray) element).size() == 0)
						continue;
					object.add(key, (element = context.serialize(e.getValue())) != null ? element : JsonNull.INSTANCE);
				}
				return object;
			}
			case 4 : {
				ConfigHash castedSrc = (ConfigHash) src;
				return ConfigGson.writeHash(context, castedSrc, true);
			}
			default : {
				ConfigHash castedSrc = (ConfigHash) src;
				return ConfigGson.writeHash(context, castedSrc, false);
			}
		}
	}
}
