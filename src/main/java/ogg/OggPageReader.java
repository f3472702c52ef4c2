package ogg;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads Ogg pages one after another: the "OggS" capture pattern (bytes before it are skipped), the
 * page header, the segment table and the payload.
 */
public class OggPageReader {
    public static final byte[] CAPTURE = {'O', 'g', 'g', 'S'};

    public final DataInputStream in;

    public OggPageReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /**
     * The next page, or null at the end of the stream. A page cut short throws EOFException.
     */
    public OggPage nextPage() throws IOException {
        int matched = 0;
        while (matched < CAPTURE.length) {
            int b = in.read();
            if (b == -1)
                return null;
            matched = b == CAPTURE[matched] ? matched + 1 : b == CAPTURE[0] ? 1 : 0;
        }
        // After the capture: version, header type, granule position (8), serial number (4),
        // sequence number (4), CRC (4), segment count; numbers are little-endian.
        byte[] header = new byte[23];
        in.readFully(header);
        byte[] segments = new byte[header[22] & 0xFF];
        in.readFully(segments);
        int length = 0;
        for (byte segment : segments)
            length += segment & 0xFF;
        byte[] data = new byte[length];
        in.readFully(data);
        int serialNumber = (header[10] & 0xFF) | (header[11] & 0xFF) << 8 | (header[12] & 0xFF) << 16
                | (header[13] & 0xFF) << 24;
        // Header type bit 2 marks the first page of a logical stream.
        return new OggPage((header[1] & 2) != 0, new OggPage.Header(serialNumber), data);
    }
}
