package render;

import app.diagnostics.Resolution;
import app.stats.FrameBuffer;

/**
 * Something frames are drawn into. renderer is the current frame (texture, size, transform),
 * null until a size is set.
 */
public abstract class RenderTarget {

    public FrameBuffer renderer;

    /** Sets the size of the frames drawn next. */
    public abstract void draw(Resolution size);

    /** Makes the target current for drawing, first allocating it at the frame's size if that changed. */
    public abstract void update();

    public abstract void checkGlError(String op);

    public abstract void release();
}
