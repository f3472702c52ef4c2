package mediaparser;

import java.io.IOException;
import java.io.InputStream;

/**
 * A container parser: reads a whole container from a stream and hands its packets on through its
 * callback.
 */
public abstract class MediaParser {
    public ParserListener callback;

    public abstract void parse(InputStream in) throws IOException;

    public abstract void close() throws IOException;
}
