package ogg;

import java.io.IOException;
import java.io.InputStream;

/**
 * An Ogg file opened for reading on a stream.
 */
public class OggFile {
    public final boolean writing;
    public final InputStream inputStream;

    public OggFile(InputStream inputStream) {
        this.writing = false;
        this.inputStream = inputStream;
    }

    public void close() throws IOException {
        inputStream.close();
    }
}
