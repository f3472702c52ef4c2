/*
 * Gives the parser thread the decoder process and the container name, so that it can reach the
 * process's lock, decoder and createDecoder.
 */
package app.decoder;

import mediaparser.ParserListener;

public class ParserCallback implements ParserListener {
    public final AudioDecoderProcess process;
    public final String containerName;

    public ParserCallback(AudioDecoderProcess process, String containerName) {
        this.process = process;
        this.containerName = containerName;
    }
}
