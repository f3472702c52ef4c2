/*
 * Immutable width and height pair with an equality check, aspect ratio and "W×H" text.
 */
package app.diagnostics;

public final class Resolution {

    public final int width;
    public final int height;


    @Override
    public Object clone() {
        return new Resolution(width, height);
    }

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean sameSizeAs(Resolution resolution) {
        return width == resolution.width && height == resolution.height;
    }

    /**
     * Float division, so a zero height gives Infinity or NaN rather than an exception.
     */
    public float aspectRatio() {
        return (float) width / (float) height;
    }

    @Override
    public String toString() {
        return width + "×" + height;
    }

}
