/*
 * Static helpers that find modules by type, work out display names and delete modules together
 * with everything linked to them, using `ModuleManager` and `ModuleLinkRegistry`. A display name
 * comes from the stored name, then from a resource reference, then from the type's title plus an
 * instance number. Deletion walks links in both directions, and the stop set doubles as the
 * visited set.
 */
package app.modules;

import android.util.Pair;

import app.core.App;
import app.diagnostics.AppLog;
import app.module.ModuleType;
import app.schema.ModelColumn;
import app.schema.LinkColumn;
import format.ListFormatter;
import app.diagnostics.Strings;
import video.MultiCallback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import miv.libshared.core.config.objects.ConfigHash;
import miv.telegbot.R;

public class ModuleTools {

	/**
	 * Ids in `processes` and the System module are neither deleted nor walked through; if `id` is
	 * one of them, nothing happens.
	 */
	public static void deleteModule(Long id, Long...processes) {
		final HashSet<Long> stopAt = new HashSet<>();
		stopAt.addAll(Arrays.asList(processes));

		final ModuleInstance system = findByType(ModuleType.System);
		final Long systemId = system == null ? null : system.id;
		if (systemId != null) {
			stopAt.add(systemId);
		}

		if (stopAt.contains(id)) return;
		deleteLinkedModules(id, stopAt);

	}

	/**
	 * Tries the stored or resource name first, then the type's title. For example, title "Mixer"
	 * with nameNum 1 gives "Mixer 2" unless ignoreNum is set. Any exception, such as a null type
	 * with a config that is not a `ModuleConfig`, falls through to the "unknown" string.
	 */
	public static String getName(final ConfigHash config, final app.modules.ModuleType type, boolean ignoreNum) {
		try {
			String name = resolveName(config);
			if (name != null && name.length() > 0) {
				return name;
			}

			final app.modules.ModuleType t = type != null ?
						type : ((ModuleConfig) config).module.type;
			if (t.titleId > 0) {
				name = App.getStringById(t.titleId);
				if (!ignoreNum) {
					final int num = config.getInt(ModelColumn.nameNum);
					if (num > 0) name += " " + (num + 1);
				}
				return name;
			}
		} catch (Exception e) {
			AppLog.error("ModulesTools", "getName", e);
		}
		return App.getStringById(R.string.unknown);
	}

	public static String resolveName(final ConfigHash config) {
		String name = config.getStr(ModelColumn.name);
		if (name != null && name.length() > 0) {
			// names of the form resId(entry) refer to a string resource
			final String magic = "resId(";
			// For example, "resId(foo)" looks up the string resource "foo". If that lookup fails,
			// null is returned rather than the raw text.
			if (name.startsWith(magic) && name.endsWith(")")) {
				try {
					final String resName = name.substring(magic.length(), name.length() - 1);
					int id = App.getResourceId(resName, "string");
					if (id > 0) return App.getStringById(id);
				} catch (Exception e) {
				}
				return null;
			}
			return name;
		}
		return null;
	}

	public static LinkedList<Pair<Long, ConfigHash>> listByType(Object type) {
		final String s = type.toString();
		final LinkedList<Pair<Long, ConfigHash>> arr = new LinkedList<>();
		// `MultiCallback` kind 2 compares each module's type with the string and appends the
		// matching (id, config) pairs.
		ModuleManager.forEachModule(new MultiCallback(s, arr, 2));
		return arr;
	}

	public static ModuleInstance findByType(Object type) {
		final String s = type.toString();
		// The one-element array lets the callback store its result; the slot stays null if no
		// module matches.
		final ModuleInstance[] imod = new ModuleInstance[1];

		ModuleManager.forEachModule(new MultiCallback(s, imod, 1));
		return imod[0];
	}

	public static ModuleInstance findModuleByType(Long id, String type) {
		return findModuleByType(id, type, new HashSet<>());
	}

	/**
	 * Depth-first search over linked modules that returns the first one whose stored type equals
	 * `type`. `visited.add` returns false for ids already seen, which skips them.
	 */
	public static ModuleInstance findModuleByType(Long id, String type, HashSet<Long> visited) {
		ConfigHash mods = ModuleManager.modulesConfig;
		// Marking each id searched stops link cycles from looping.
		visited.add(id);
		for (Long ll : ModuleLinkRegistry.getLinkedModules(id)) {
			ConfigHash m = mods.getHash(ll);
			if (m instanceof ModuleConfig && visited.add(ll)) {
				if (m.getStr(ModelColumn.type).equals(type)) {
					return ((ModuleConfig)m).module;
				} else {
					ModuleInstance found = findModuleByType(ll, type, visited);
					if (found != null) return found;
				}
			}
		}
		return null;
	}

	public static void setResourceName(final ConfigHash config, int id) {
		// Stores "resId" followed by the formatted resource entry name as the module's name.
		config.put(ModelColumn.name, Strings.newBuilder("resId").append(ListFormatter.format(App.application.getResources().getResourceEntryName(id))).toString());
	}

	public static void deleteLinkedModules(Long id, HashSet<Long> stopAt) {
		// The id is added before any recursion, so link cycles end. Modules this one links to are
		// handled first, then modules feeding its inputs, and this module is closed only after all
		// reachable neighbours have been closed.
		stopAt.add(id);
		for (Long link : ModuleLinkRegistry.getLinkedModules(id)) {
			if (!stopAt.contains(link))deleteLinkedModules(link, stopAt);
		}

		ConfigHash hash = ModuleManager.getModuleConfig(id);
		if (hash != null) {
			for (ConfigHash ch : hash.getArray(ModelColumn.inLinks, ConfigHash.class)) {
				long rid = ch.getLong(LinkColumn.id);
				if (!stopAt.contains(rid)) deleteLinkedModules(rid, stopAt);
			}
		}

		ModuleManager.closeModule(id, "deleteModuleAndLinked");
	}

}
