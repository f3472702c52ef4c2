package ogg;

/**
 * One Ogg page: whether it begins its logical stream, its header and its payload (all its
 * segments).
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
