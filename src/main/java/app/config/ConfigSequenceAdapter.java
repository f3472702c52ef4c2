/*
 * A second id-switched JsonSerializer, with one shared instance per id, for ModuleConfig, Range,
 * ConfigArray and ConfigValuesList. Ids 0 and 4 send a ModuleConfig to ConfigGson.writeHash
 * without and with its model, and any unlisted id behaves like 4. Range bounds are written as the
 * numbers they are, with no trimming of whole doubles.
 */
package app.config;

import android.util.Range;

import app.config.value.Value;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import app.modules.ModuleConfig;

import config.model.ConfigArray;
import config.model.ConfigValuesList;

import java.lang.reflect.Type;
import java.util.LinkedList;

public final class ConfigSequenceAdapter implements JsonSerializer {
	public static final ConfigSequenceAdapter QUEUE = new ConfigSequenceAdapter(2);
	public static final ConfigSequenceAdapter HASH_WITH_MODEL = new ConfigSequenceAdapter(4);
	public static final ConfigSequenceAdapter HASH_NO_MODEL = new ConfigSequenceAdapter(0);
	public static final ConfigSequenceAdapter RANGE = new ConfigSequenceAdapter(1);
	public static final ConfigSequenceAdapter ENTRY_QUEUE = new ConfigSequenceAdapter(3);
	public final int id;

	public ConfigSequenceAdapter(int id) {
		this.id = id;
	}
	@Override public final JsonElement serialize(Object src, Type type, JsonSerializationContext context) {
		switch (id) {
			case 0 : {
				ModuleConfig castedSrc = (ModuleConfig) src;
				return ConfigGson.writeHash(context, castedSrc, false);
			}
			case 1 : {
				Range castedSrc = (Range) src;
				JsonArray array = new JsonArray();
				array.add((Number) castedSrc.getLower());
				array.add((Number) castedSrc.getUpper());
				return array;
			}
			case 2 : {
				ConfigArray castedSrc = (ConfigArray) src;
				LinkedList<JsonElement> elements = new LinkedList<>();
				for (Object o : castedSrc)
					elements.add(context.serialize(o));
				// Drop trailing empty objects
				while (!elements.isEmpty() && elements.getLast() instanceof JsonObject && ((JsonObject)elements.getLast()).size() == 0)
					elements.removeLast();
				// Only the tail is trimmed: [{"a":1},{},{"b":2},{},{}] becomes
				// [{"a":1},{},{"b":2}], so earlier items keep their positions.
				JsonArray jsonArray = new JsonArray();
				for (JsonElement e: elements)
					jsonArray.add(e);
				return jsonArray;
			}
			case 3 : {
				ConfigValuesList list = (ConfigValuesList) src;
				JsonArray result = new JsonArray();
				for (Object[] pair : list) {
					// Each pair is written as a [key, value] array, the shape
					// ConfigGson.parseObject reads from a model's "values". Pairs whose Value has
					// stat set are left out, so they are not read back.
					if (!((Value) pair[1]).stat)
						result.add(context.serialize(pair));
				}
				return result;
			}
			default : {
				ModuleConfig castedSrc = (ModuleConfig) src;
				return ConfigGson.writeHash(context, castedSrc, true);
			}
		}
	}
}
