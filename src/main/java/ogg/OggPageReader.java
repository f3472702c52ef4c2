package ogg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Reads Ogg pages one after another: the "OggS" capture pattern (bytes before it are skipped), the
 * page header, the segment table and the payload, and hands them on one packet at a time.
 */
public class OggPageReader {
    public static final byte[] CAPTURE = {'O', 'g', 'g', 'S'};

    public final DataInputStream in;
    /** Packets of the last page read that were not handed on yet. */
    public final ArrayDeque<OggPage> packets = new ArrayDeque<>();
    /** Per stream serial number, the start of a packet that goes on in the stream's next page. */
    public final HashMap<Integer, ByteArrayOutputStream> continued = new HashMap<>();

    public OggPageReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /**
     * The next packet, with its page's header, or null at the end of the stream. A page cut short
     * throws EOFException.
     */
    public OggPage nextPage() throws IOException {
        while (packets.isEmpty()) {
            if (!readPage())
                return null;
        }
        return packets.poll();
    }

    /** Reads one page and queues the packets that end in it; false at the end of the stream. */
    public boolean readPage() throws IOException {
        int matched = 0;
        while (matched < CAPTURE.length) {
            int b = in.read();
            if (b == -1)
                return false;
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
        // Header type bit 2 marks the first page of a logical stream: its first packet is marked.
        boolean first = (header[1] & 2) != 0;
        ByteArrayOutputStream packet = continued.remove(serialNumber);
        int offset = 0;
        for (byte segment : segments) {
            if (packet == null)
                packet = new ByteArrayOutputStream();
            packet.write(data, offset, segment & 0xFF);
            offset += segment & 0xFF;
            // A lacing value below 255 ends the packet; 255 goes on in the next segment.
            if ((segment & 0xFF) < 255) {
                packets.add(new OggPage(first, new OggPage.Header(serialNumber), packet.toByteArray()));
                first = false;
                packet = null;
            }
        }
        if (packet != null)
            continued.put(serialNumber, packet);
        return true;
    }
}
