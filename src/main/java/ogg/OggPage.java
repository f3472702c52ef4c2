package ogg;

/**
 * One Ogg packet: whether it is the first packet of its logical stream, its page's header and its
 * bytes (its segments, joined over pages when it is continued).
 */
public class OggPage {
    public final boolean firstPage;
    public final Header header;
    public final byte[] data;

    public OggPage(boolean firstPage, Header header, byte[] data) {
        this.firstPage = firstPage;
        this.header = header;
        this.data = data;
    }

    public static class Header {
        /** The logical stream the page belongs to. */
        public final int serialNumber;

        public Header(int serialNumber) {
            this.serialNumber = serialNumber;
        }
    }
}
