package mediaparser;

import app.diagnostics.AppLog;
import app.opus.OggMediaParser;

import java.util.Arrays;

/**
 * The known container parsers.
 */
public class ParserRegistry {
    public static final ParserTag[] parsers = {new OggMediaParser.OggParserInfo()};

    /**
     * A new parser for the container, or null when no parser reads it.
     */
    public static MediaParser forContainer(String container) {
        for (ParserTag tag : parsers) {
            if (Arrays.asList(tag.containers.split(",")).contains(container)) {
                try {
                    return (MediaParser) tag.parserClass.newInstance();
                } catch (Exception e) {
                    AppLog.log("ERROR", "ParserRegistry", "forContainer", e);
                }
            }
        }
        return null;
    }
}
