/*
 * Carries a texture id, its resolution and a float array, and formats them for logging.
 */
package app.stats;

import app.diagnostics.Resolution;
import render.RenderTarget;
import app.diagnostics.Strings;

public class FrameBuffer {
    public int textureId;
    public final Resolution size;
    public float[] values;

    /**
     * values is stored as passed, not copied, so later changes by the caller show through.
     */
    public FrameBuffer(RenderTarget target, boolean oesFlag, int textureId, Resolution size, float[] values) {
        this.textureId = textureId;
        this.size = size;
        this.values = values;
    }

    @Override
    public String toString() {
        return Strings.newBuilder("FrameBuffer{textureId=")
                .append(textureId)
                .append(", size=").append(size)
                .append(", oesFlag=").append(false)
                .append('}')
                .toString();
    }
}
