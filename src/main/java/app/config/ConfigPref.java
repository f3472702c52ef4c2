/*
 * Keeps one ConfigHash loaded from Android shared preferences and saves it back shortly after it
 * changes. The instance is the hash's listener, so change messages reach onConfigMessage, which
 * schedules a save 50 ms later on a shared timer. save writes the hash as modelGson JSON, then
 * schedules a ConfigStore save 10 seconds later unless one is already pending. The censor methods
 * make a redacted, pretty-printed copy of a parsed JSON tree. ConfigGson.initialize must have run
 * before saving or censoring.
 */
package app.config;

import app.configmsg.ChangeModelConfigMsg;
import app.configmsg.ConfigMsg;

import app.core.StartupConfig;

import app.diagnostics.AppLog;
import app.diagnostics.JsonPrinter;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;

import app.listeners.ConfigListener;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import miv.libshared.core.config.objects.ConfigHash;

public class ConfigPref implements ConfigListener {
	public static final Timer timer = new Timer("ConfigPref");
	public ConfigHash config;
	public static boolean saveScheduled = false;

	/**
	 * A missing preference gives a null string, which parseConfig turns into an empty hash; a
	 * parse failure also falls back to an empty hash.
	 */
	public ConfigPref(Object keyObj, Class<?> valueCls) {
		final String json = Prefs.preferences.getString(keyObj.toString(), null);
		try {
			config = ConfigGson.parseConfig(json, valueCls, this);
		} catch (Exception e) {
			AppLog.log("ERROR", "ConfigPref", "create " + json, e);
			config = new ConfigHash(valueCls, this);
		}
	}
	@Override public void onConfigMessage(ConfigMsg msg) {
		// Model-change messages do not trigger a save.
		if (config != null && !(msg instanceof ChangeModelConfigMsg)) {
			synchronized (timer) {
				// saveScheduled is static and shared by all instances, so a burst of messages
				// within the 50 ms window leads to one save task.
				if (!saveScheduled) {
					saveScheduled = true;
					timer.schedule(new TimerTask() {
						@Override public void run() {
							synchronized (timer) {
								// The flag is cleared under the same lock before saving, so a
								// message that arrives during the save waits for the lock and then
								// queues a new task.
								saveScheduled = false;
								save(ConfigPref.this);
							}
						}
					}, 50);
				}
			}
		}
	}
	public static void save(ConfigPref pref) {
		try {
			String json = ConfigGson.modelGson.toJson(pref.config);
			// apply updates the in-memory preferences at once and writes to disk in the
			// background.
			if (json != null)
				Prefs.preferences.edit().putString(PrefKey.MODULES.toString(), json).apply();
		} catch (Exception e) {
			AppLog.log("ERROR", "ConfigPref", "save", e);
		}
		// Runs even when writing the preference failed; ConfigStore.saveScheduled keeps this to
		// one pending SaveTask, and that task clears the flag under the same lock.
		Timer storeTimer = ConfigStore.timer;
		synchronized (storeTimer) {
			if (!ConfigStore.saveScheduled) {
				ConfigStore.saveScheduled = true;
				storeTimer.schedule(new SaveTask(), 10000);
			}
		}
	}
	/**
	 * Copies object into output. With censorKeys set, this level's keys are replaced and values kept.
	 * Otherwise values under listed keys are replaced: a Double by -1 and a String by "cen". Other
	 * types are kept. An error is logged and leaves output partial.
	 */
	public static void censorRecursive(boolean censorKeys, LinkedTreeMap<String, Object> object,
	                                   LinkedTreeMap<String, Object> output, HashSet<String> censoredKeys) {
		try {
			// count numbers renamed keys within one call, so each renamed level starts at cen0.
			int count = 0;
			for (Map.Entry<String, Object> entry : object.entrySet()) {
				String k = entry.getKey();
				Object v = entry.getValue();
				boolean redact = false;
				if (censorKeys) {
					k = "cen" + count++;
				}
				else if (censoredKeys.contains(k)) {
					// -1 is stored as an Integer, which still prints as -1; other types under a
					// listed key keep their value but mark array items for redaction.
					if (entry.getValue() instanceof Double)
						v = -1;
					else if (entry.getValue() instanceof String)
						v = "cen";
					redact = true;
				}
				if (entry.getValue() instanceof ArrayList) {
					LinkedList<Object> outArray = new LinkedList<>();
					for (Object item : (ArrayList<Object>) entry.getValue()) {
						if (item instanceof LinkedTreeMap) {
							LinkedTreeMap<String, Object> outObj = new LinkedTreeMap<>();
							outArray.add(outObj);
							// An object inside an array is handled like a nested object, taking
							// its flag from the original key rather than the renamed one; scalar
							// items under a listed key become "cen".
							censorRecursive(censoredKeys.contains(entry.getKey()), (LinkedTreeMap<String, Object>) item, outObj, censoredKeys);
						}
						else if (redact)
							outArray.add("cen");
						else outArray.add(item);
					}
					output.put(k, outArray);
				}
				else if (entry.getValue() instanceof LinkedTreeMap) {
					LinkedTreeMap<String, Object> outObj = new LinkedTreeMap<>();
					output.put(k, outObj);
					// With "users" listed, {"users":{"a":1}} becomes {"users":{"cen0":1}}, because
					// the nested level renames its keys and keeps the values.
					censorRecursive(censoredKeys.contains(entry.getKey()), (LinkedTreeMap<String, Object>) v, outObj, censoredKeys);
				}
				else output.put(k, v);
			}
		} catch (Exception e) {
			AppLog.log("ERROR", "ConfigPref", "censoredRec", e);
		}
	}
	public static String censorToJson(LinkedTreeMap<String, Object> object) {
		LinkedTreeMap<String, Object> output = new LinkedTreeMap<>();
		// The keys to redact are those named in StartupConfig.censoredKeys.
		censorRecursive(false, object, output, new HashSet<>(Arrays.asList(StartupConfig.censoredKeys)));
		// modelNullGson keeps null values and writes whole doubles without a fraction, so 3.0
		// prints as 3.
		return JsonPrinter.prettyPrintJson(ConfigGson.modelNullGson.toJson(output));
	}
}
