/*
 * Checks the rules that ConfigHash and ConfigGson apply to values: numbers clamped to their key's
 * limits, and ranges widened to a minimum width and trimmed to a limit. It also checks numeric or
 * string ordering of keys when JSON is written, skipping of malformed entries when parsing, and
 * censoring of token keys.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Range;

import app.config.value.RangeValue;
import app.config.value.Value;
import app.schema.LinkColumn;
import app.schema.ModelColumn;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import config.access.ConfigGetter;
import config.keys.ConfigKeys;

import miv.libshared.core.config.objects.ConfigHash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
    /**
     * A one-key schema for the range test: window is built from 4..6, is at least 2 wide and stays
     * within 0..10.
     */
    enum Span implements ConfigGetter {
        window(new RangeValue(4.0, 6.0).setInterval(2.0).setLimitRange(0.0, 10.0));

        final Value value;

        Span(Value value) {
            this.value = value;
        }

        @Override
        public Value getValue() {
            return value;
        }
    }

    @Before
    public void initialize() {
        ConfigGson.initialize();
    }

    @Test
    public void numbersAreClampedToTheirRangeUnlessTheyAreTheDefault() {
        ConfigHash size = new ConfigHash(ConfigKeys.class, null);
        assertTrue(size.isDef(ConfigKeys.width));
        size.put(ConfigKeys.width, 0);
        size.put(ConfigKeys.height, 99999L);
        assertEquals(1.0, size.get(ConfigKeys.width));
        assertEquals(15360, size.getInt(ConfigKeys.height));
        // -1 is kept, not raised to 1, since -1 is the default for width, the value an unset or
        // unreadable width reads as.
        size.put(ConfigKeys.width, -1);
        assertEquals(-1.0, size.get(ConfigKeys.width));
        size.put(ConfigKeys.height, "720");
        assertEquals(720.0, size.get(ConfigKeys.height));
    }

    @Test
    public void rangesGrowToTheirIntervalAndAreTrimmedToTheirLimit() {
        ConfigHash hash = new ConfigHash(Span.class, null);
        // 4..5 is 1 wide, under the interval 2, so it grows evenly about its centre 4.5 to
        // 3.5..5.5.
        hash.put(Span.window, new Range<>(4, 5));
        assertEquals(new Range<>(3.5, 5.5), hash.getRange(Span.window));
        // Widened about its centre 9.75 to 8.75..10.75, then only the upper end is cut to the
        // limit 10.
        hash.put(Span.window, new Range<>(9.5, 10.0));
        assertEquals(new Range<>(8.75, 10.0), hash.getRange(Span.window));
        // A range wholly past the limit is clamped to it.
        hash.put(Span.window, new Range<>(12, 15));
        assertEquals(new Range<>(10.0, 10.0), hash.getRange(Span.window));
        ConfigHash parsed = ConfigGson.parseConfig("{\"window\":[1,8]}", Span.class, null);
        assertEquals(new Range<>(1.0, 8.0), parsed.getRange(Span.window));
    }

    @Test
    public void keysAreWrittenInNumericOrderOnlyWhenAllAreNumbers() {
        ConfigHash ids = new ConfigHash(null, null, true);
        ids.put(10, 1.0);
        ids.put(2, 2.5);
        ids.put(1, "x");
        // All keys are numbers, so they are written in order of value, 2 before 10, and 1.0 is
        // written as 1.
        assertEquals("{\"1\":\"x\",\"2\":2.5,\"10\":1}", ConfigGson.modelNullGson.toJson(ids));
        ids.put("b", true);
        ids.put("A", false);
        // With string keys present, every key sorts as a string: "10" comes before "2", and "A"
        // before "b".
        assertEquals("{\"1\":\"x\",\"10\":1,\"2\":2.5,\"A\":false,\"b\":true}",
                ConfigGson.modelNullGson.toJson(ids));
    }

    @Test
    public void badEntriesAreSkippedAndKeysWithoutAValueDropped() {
        ConfigHash size = ConfigGson.parseConfig(
                "{\"width\":{\"a\":1},\"height\":720,\"depth\":3}", ConfigKeys.class, null);
        assertEquals(-1, size.getInt(ConfigKeys.width));
        assertEquals(720, size.getInt(ConfigKeys.height));
        assertNull(size.get("depth"));

        // Of the three inLinks entries only the object becomes a link; 5 and null are skipped.
        ConfigHash module = ConfigGson.parseConfig(
                "{\"inLinks\":[{\"id\":3,\"in\":\"a\"},5,null]}", ModelColumn.class, null);
        assertEquals(1, module.getArray(ModelColumn.inLinks).size());
        assertEquals(3L, module.getArray(ModelColumn.inLinks).get(0).getLong(LinkColumn.id));
    }

    @Test
    public void censoringRedactsTheListedKeys() {
        LinkedTreeMap<String, Object> tree = new Gson().fromJson(
                "{\"name\":\"bot\",\"token\":\"123:ABC\",\"sub\":{\"token\":[{\"id\":1},\"x\"],\"n\":5}}",
                new TypeToken<LinkedTreeMap<String, Object>>(){}.getType());
        // Every value under a token key is censored at any depth, and the object in the list keeps
        // its value under cen0. Comparing parsed trees ignores key order and number form.
        assertEquals(JsonParser.parseString(
                "{\"name\":\"bot\",\"token\":\"cen\",\"sub\":{\"token\":[{\"cen0\":1},\"cen\"],\"n\":5}}"),
                JsonParser.parseString(ConfigPref.censorToJson(tree)));
    }
}
