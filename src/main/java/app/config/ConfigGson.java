/*
 * Builds three Gson instances with the config adapters, turns JSON text into ConfigHash trees
 * guided by each hash's ConfigModel, and writes hashes back with sorted keys. initialize must run
 * before parseConfig or any serialization, because the static Gson fields stay null until then.
 * parseObject and parseArray call each other for nested objects and arrays, and parseObject logs a
 * failing entry and goes on with the rest. writeHash is the shared writer that the hash adapters
 * in ConfigObjectAdapter and ConfigSequenceAdapter call back into.
 */
package app.config;

import android.util.Range;

import app.config.value.ArrayValue;
import app.config.value.ClassValue;
import app.config.value.HashValue;
import app.config.value.RangeValue;
import app.config.value.Value;
import app.config.value.ValueType;

import app.diagnostics.AppLog;
import app.diagnostics.JsonPrinter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import app.listeners.ConfigListener;

import app.modules.ModuleConfig;

import app.schema.ModelColumn;

import config.model.ConfigArray;
import config.model.ConfigModel;
import config.model.ConfigValuesList;

import com.google.gson.internal.LinkedTreeMap;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import miv.libshared.core.config.objects.ConfigHash;

public class ConfigGson {
	/**
	 * Writes ConfigHash entries in their own order, skipping empty nested objects and arrays, and
	 * writes ranges as raw numbers; parseConfig also reads raw JSON with it.
	 */
	public static Gson modelGson;
	/**
	 * Writes hashes with their model and sorted keys, writes ranges and doubles with whole numbers
	 * trimmed, and keeps null fields.
	 */
	public static Gson nullGson;
	/**
	 * Has every modelGson adapter, but hashes go through writeHash without the model, doubles are
	 * trimmed and nulls are kept; ConfigPref.censorToJson prints with it.
	 */
	public static Gson modelNullGson;
	public static void initialize() {
		GsonBuilder nullBuilder = new GsonBuilder()
				.registerTypeAdapter(Range.class, ConfigObjectAdapter.DOUBLE_RANGE);
		nullBuilder.create();
		GsonBuilder modelBuilder = new GsonBuilder()
				.registerTypeAdapter(ConfigHash.class, ConfigObjectAdapter.HASH)
				.registerTypeAdapter(Range.class, ConfigSequenceAdapter.RANGE)
				.registerTypeAdapter(ModuleConfig.class, ConfigObjectAdapter.HASH)
				.registerTypeAdapter(ConfigArray.class, ConfigSequenceAdapter.QUEUE)
				.registerTypeAdapter(ConfigModel.class, ConfigObjectAdapter.MAP)
				.registerTypeAdapter(ConfigValuesList.class, ConfigSequenceAdapter.ENTRY_QUEUE);
		modelGson = modelBuilder.create();
		// Both builders are extended further after their first use
		nullGson = nullBuilder
				.registerTypeAdapter(Double.class, ConfigObjectAdapter.DOUBLE)
				.registerTypeAdapter(ConfigHash.class, ConfigObjectAdapter.HASH_WITH_MODEL)
				.registerTypeAdapter(ModuleConfig.class, ConfigSequenceAdapter.HASH_WITH_MODEL)
				.serializeNulls()
				.create();

		// Reuses modelBuilder, so the ConfigHash and ModuleConfig adapters added here take
		// precedence over the ones modelGson got.
		modelNullGson = modelBuilder
				.registerTypeAdapter(Double.class, ConfigObjectAdapter.DOUBLE)
				.registerTypeAdapter(ConfigHash.class, ConfigObjectAdapter.HASH_NO_MODEL)
				.registerTypeAdapter(ModuleConfig.class, ConfigSequenceAdapter.HASH_NO_MODEL)
				.serializeNulls()
				.create();
	}
	/**
	 * Builds a ConfigArray of valueCls items. Nulls are skipped, JSON objects become non-lazy
	 * ConfigHash items, and other values are kept as they are only when valueCls is null. Example
	 * with valueCls set: [null, {"a":1}, 5] gives one parsed hash, and 5 is logged and dropped.
	 */
	public static ConfigArray parseArray(
		ArrayList<Object> array,
		Class<?> valueCls, ConfigListener listener
	) {
		try {
			ConfigArray r = new ConfigArray(valueCls, listener);
			for (Object o : array) {
				if (o == null) continue;
				if (o instanceof LinkedTreeMap) {
					r.addItem(parseObject(
						(LinkedTreeMap<String, Object>)o, valueCls, false, listener));
				}
				else if (valueCls == null) {
					r.add(o);
				}
				else
					AppLog.log("ERROR",
						"ConfigGson", "parseArray " + o.getClass().getName(), null);
			}
			return r;
		} catch (Exception e) {
			AppLog.log("ERROR", "ConfigGson", "parseArray", e);
		}
		// Reached only after an exception; the partly filled array is discarded and an empty one
		// with the same class and listener is returned.
		return new ConfigArray(valueCls, listener);
	}

	/**
	 * Builds a ConfigHash, or a ModuleConfig for a non-lazy ModelColumn class, from a parsed JSON
	 * map. The map's "model" entry fills the hash's model first, and then each other key is
	 * stored. In lazy mode it is stored as a nested hash; otherwise it is kept only if the model
	 * has a Value for it, converted by that Value's kind. A null map yields an empty hash.
	 */
	public static ConfigHash parseObject(
		LinkedTreeMap<String, Object> object,
		Class<?> valueCls, boolean isLazy,
		ConfigListener listener)
	{
		try {
			ConfigHash config = ModelColumn.class == valueCls && !isLazy ?
				new ModuleConfig(valueCls, listener, isLazy) : new ConfigHash(valueCls, listener, isLazy);
			LinkedTreeMap<String, Object> metaObject = null;
			if (object != null) {
				metaObject = (LinkedTreeMap<String, Object>) object.get("model");
			}
			ConfigModel model = config.getModel();
			if (metaObject != null) {
				// "values" is a list of [key, valueJson] pairs, the same shape
				// ConfigSequenceAdapter writes for a ConfigValuesList.
				ArrayList maybeList = (ArrayList) metaObject.get("values");
				if (maybeList != null) {
					for (ArrayList<Object> kv : (ArrayList<ArrayList<Object>>) maybeList) {
						try {
							LinkedTreeMap<String, Object> valueJson = (LinkedTreeMap<String, Object>) kv.get(1);
							// The "type" field names a ValueType constant whose value class
							// decides what the JSON becomes; an unknown name throws, and only this
							// pair is skipped.
							ValueType vt =
								ValueType.valueOf(valueJson.get("type").toString());
							// Round-trips the map through text so that JsonPrinter.GSON can bind
							// it to the chosen Value class.
							String json = JsonPrinter.GSON.toJson(valueJson);
							Type type = TypeToken.get(vt.getValueClass()).getType();
							Value value = (Value) JsonPrinter.GSON.fromJson(json, type);
							model.values.put(model.normalizeKey(kv.get(0)), value, false);
						}
						catch (Exception e) {
							AppLog.log("ERROR", "ConfigGson",
								"parseObject model " + kv.get(0), e);
						}
					}
				}
			}
			// Runs after the model is filled, because the non-lazy branch looks up each key in
			// that model.
			if (object != null) {
				for (Map.Entry<String, Object> entry : object.entrySet()) {
					String key = entry.getKey();
					try {
						if (key.equals("model")) continue;
						Object innerObject = entry.getValue();
						// With valueCls set, each lazy value must be a JSON object; the children
						// report to this hash's messager, not to the caller's listener.
						if (isLazy) {
							if (valueCls != null)
								innerObject = parseObject((LinkedTreeMap<String, Object>) innerObject,
									valueCls, false, config.getMessager());
							config.put(key, innerObject);
						}
						else {
							// Keys with no Value in the model are dropped without a log.
							Value value = model.getValue(key);
							if (value != null) {
								if (value instanceof RangeValue) {
									// Gson reads untyped JSON numbers as Double, so [1, 5] arrives
									// as 1.0 and 5.0 and becomes Range(1.0, 5.0).
									ArrayList<Object> range = (ArrayList<Object>) innerObject;
									innerObject = new Range<>((Double) range.get(0), (Double) range.get(1));
								}
								else if (value instanceof ClassValue) {
									if (value instanceof HashValue) {
										HashValue hashValue = (HashValue) value;
										Class<?> refCls = hashValue.valueClass;
										// Without a fixed class, the HashValue resolves one from
										// the whole parent map and the outer valueCls.
										if (refCls == null) refCls =
											hashValue.resolveClass(object, valueCls);
										// A value that is not an object is skipped, so the key
										// stays unset rather than holding raw data.
										if (innerObject instanceof LinkedTreeMap)
											innerObject = parseObject((LinkedTreeMap<String, Object>) innerObject,
												refCls, hashValue.lazy, config.getMessager());
										else continue;
									}
									else if (value instanceof ArrayValue) {
										// Likewise, anything other than a JSON array leaves the
										// key unset.
										if (innerObject instanceof ArrayList) {
											innerObject = parseArray((ArrayList<Object>) innerObject,
												((ArrayValue) value).valueClass, config.getMessager());
										}
										else continue;
									}
								}
								// Values of other kinds, and plain ClassValues, are stored exactly
								// as Gson parsed them.
								config.put(key, innerObject);
							}
						}
					}
					catch (Exception e) {
						// A failing key is logged and skipped; the other keys still load.
						AppLog.log("ERROR", "ConfigGson", "parseObject " + key, e);
					}
				}
			}
			return config;
		} catch (Exception e) {
			AppLog.log("ERROR", "ConfigGson", "parseObject", e);
		}
		// Reached only after an exception; the partly built hash is dropped, and an empty one is
		// made with the two-argument constructor.
		return new ConfigHash(valueCls, listener);
	}

	/**
	 * A null string skips Gson and yields an empty, non-lazy hash of valueCls with its model; a
	 * non-null string needs initialize to have run.
	 */
	public static ConfigHash parseConfig(/* $Nullable */ String configJson, Class<?> valueCls, ConfigListener listener) {
		LinkedTreeMap<String, Object> source = (configJson != null) ?
				modelGson.fromJson(configJson, new TypeToken<LinkedTreeMap<String, Object>>(){}.getType()) : null;
		return parseObject(source, valueCls, false, listener);
	}

	// Whole numbers are written without a fractional part
	public static JsonPrimitive toJsonNumber(Double value) {
		// Compares the value with its long truncation: 3.0 gives 3 and 2.5 stays 2.5. NaN,
		// infinities and values beyond the long range fail the test and stay doubles; for example,
		// 1e20 clamps to Long.MAX_VALUE. A null value throws on unboxing.
		if (value == (double) value.longValue())
			return new JsonPrimitive(value.longValue());
		return new JsonPrimitive(value);
	}
	/**
	 * Builds a JSON object from the hash's keys in sorted order, reading each value through
	 * getSuper. With onlyFields set, it takes keySetSuper and first writes the serialized model
	 * under "model"; otherwise it takes keySetNoModel and writes no model. An empty key set gives
	 * an object holding at most the model.
	 */
	public static JsonObject writeHash(JsonSerializationContext context, ConfigHash config, boolean onlyFields) {
		JsonObject json = new JsonObject();
		Set keys = (onlyFields) ?
				config.keySetSuper() :
				config.keySetNoModel();
		if (onlyFields) {
			ConfigModel model = config.getModel();
			json.add("model", context.serialize(model));
		}
		if (!keys.isEmpty()) {
			ArrayList<Object> sortedKeys = new ArrayList<Object>(keys);
			// Numeric order applies only if every key parses as an int: {"10","9","2"} sorts to 2,
			// 9, 10. Adding "b" switches all keys to case-insensitive text order: 10, 2, 9, b.
			boolean allNumeric = true;
			for (Object key : sortedKeys) {
				try {
					Integer.parseInt(key.toString());
				} catch (NumberFormatException ignored) {
					allNumeric = false;
					break;
				}
			}
			Collections.sort(sortedKeys, (allNumeric) ? KeyOrderComparator.NUMERIC_KEY :
					SortComparator.IGNORE_CASE);
			for (Object key : sortedKeys) {
				String keyString = key.toString();
				Object value = config.getSuper(key);
				json.add(keyString, context.serialize(value));
			}
		}
		return json;
	}
}
