/*
 * Checks, under Robolectric, when GlTextStamp keeps its texture and when it builds a new one: the
 * same text at an equal size keeps the texture id, new text or a new size gives a new id, and null
 * text leaves the id at -1.
 */
package cylevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.diagnostics.Resolution;

@RunWith(RobolectricTestRunner.class)
public class GlTextStampTest {

    @Test
    public void textureIsKeptUntilTextOrSizeChanges() {
        GlTextStamp stamp = new GlTextStamp();
        Resolution hd = new Resolution(1280, 720);
        stamp.draw("Source timeout", hd);
        int first = stamp.textureId;
        assertTrue(first > 0);
        assertTrue(stamp.textureWidth > 0 && stamp.textureHeight > 0);

        // A separate Resolution with the same numbers still keeps the id, so the size counts as
        // unchanged when its numbers are equal.
        stamp.draw("Source timeout", new Resolution(1280, 720));
        assertEquals(first, stamp.textureId);

        stamp.draw("restart", hd);
        int second = stamp.textureId;
        assertNotEquals(first, second);
        assertEquals("restart", stamp.text);

        stamp.draw("restart", new Resolution(640, 360));
        assertNotEquals(second, stamp.textureId);
        assertEquals(640, stamp.width);

        stamp.draw(null, hd);
        assertEquals(-1, stamp.textureId);
    }
}
