/*
 * Saves a module config through ConfigPref and loads it back from a second ConfigPref on the same
 * key. The test first waits out any pending save and maps the module type name to its params
 * schema. It then edits the first pref's hash, waits again and checks the loaded hash. Each wait
 * polls saveScheduled under the timer lock, at most 100 times at 20 ms each.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.diagnostics.PrefKey;
import app.modules.ModuleConfig;
import app.schema.LinkColumn;
import app.schema.ModelColumn;

import config.keys.ConfigKeys;
import config.model.ConfigArray;

import java.util.HashMap;

import miv.libshared.core.config.objects.ConfigHash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A module's config, put through its hashes, is saved under MODULES and read back typed. */
@RunWith(RobolectricTestRunner.class)
public class ConfigPrefTest {

    @Test
    public void putValuesAreSavedUnderModulesAndReadBackTyped() throws Exception {
        ConfigGson.initialize();
        // The app's start saved its own modules root; one save is pending at a time.
        for (int i = 0; i < 100 && isSaveScheduled(); i++)
            Thread.sleep(20);
        HashMap<String, Class<?>> types = new HashMap<>();
        types.put("Resolution", ConfigKeys.class);
        // Maps the type name "Resolution" under ModelColumn to ConfigKeys; the assertSame on the
        // params class below rests on this entry.
        ClassFieldRegistry.typeFields.put(ModelColumn.class, types);

        ConfigPref pref = new ConfigPref(PrefKey.MODULES, ModelColumn.class);
        ConfigHash module = pref.config;
        module.put(ModelColumn.type, "Resolution");
        module.put(ModelColumn.name, "Front");
        // Put as the int 1280, width reads back as 1280.0; height is never set and reads -1.
        module.getHash(ModelColumn.params).put(ConfigKeys.width, 1280);
        ConfigArray<ConfigHash> links = module.getArray(ModelColumn.inLinks);
        ConfigHash link = new ConfigHash(links.owner, links.configMessager);
        link.put(LinkColumn.id, 7L);
        link.put(LinkColumn.in, "Start");
        links.addItem(link);
        // No save is called here: the puts and addItem above schedule it, and this wait lets it
        // finish before the read.
        for (int i = 0; i < 100 && isSaveScheduled(); i++)
            Thread.sleep(20);

        ConfigHash read = new ConfigPref(PrefKey.MODULES, ModelColumn.class).config;
        assertTrue(read instanceof ModuleConfig);
        assertEquals("Front", read.getStr(ModelColumn.name));
        ConfigHash params = read.getHash(ModelColumn.params);
        assertSame(ConfigKeys.class, params.getCfgClass());
        assertEquals(1280.0, params.get(ConfigKeys.width));
        assertEquals(-1, params.getInt(ConfigKeys.height));
        ConfigHash readLink = read.getArray(ModelColumn.inLinks).get(0);
        assertEquals(7L, readLink.getLong(LinkColumn.id));
        assertEquals("Start", readLink.getStr(LinkColumn.in));
    }

    /**
     * The flag is read while holding the monitor of ConfigPref.timer.
     */
    private static boolean isSaveScheduled() {
        synchronized (ConfigPref.timer) {
            return ConfigPref.saveScheduled;
        }
    }
}
