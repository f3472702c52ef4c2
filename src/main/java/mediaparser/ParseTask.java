package mediaparser;

import app.decoder.AudioDecoderProcess;
import app.decoder.ParserCallback;

import java.io.InputStream;

/**
 * Runs a parse on the parser thread. A parse error is the process's error; when the stream is over
 * (or failed) the process stops decoding, unless it has moved on to another stream.
 */
public class ParseTask implements Runnable {
    public final MediaParser parser;
    public final InputStream in;
    public final ParserListener listener;

    public ParseTask(MediaParser parser, InputStream in, ParserListener listener) {
        this.parser = parser;
        this.in = in;
        this.listener = listener;
    }

    @Override
    public void run() {
        ParserCallback callback = (ParserCallback) listener;
        AudioDecoderProcess process = callback.process;
        try {
            parser.parse(in);
        } catch (Exception e) {
            process.logError(callback.containerName.toUpperCase() + " parse", e);
        }
        try {
            parser.close();
        } catch (Exception ignored) {
        }
        synchronized (process.lock) {
            if (process.container == parser)
                process.stopDecoding();
        }
    }
}
