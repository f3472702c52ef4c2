package app.support;

/**
 * The helper shared by the flatbuffer-style tables (BufferTable), made once on first use.
 */
public class BufferSupport {
    public static BufferSupport instance;
}
