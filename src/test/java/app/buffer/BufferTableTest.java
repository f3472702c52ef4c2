package app.buffer;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class BufferTableTest {
    @Test
    public void readsFieldOffsetsFromTheVtableBeforeOrAfterTheTable() {
        // vtable at 0: length 8, table size 12, field 0 at 4, field 1 absent; table at 8.
        ByteBuffer bb = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(0, (short) 8).putShort(2, (short) 12).putShort(4, (short) 4).putShort(6, (short) 0);
        bb.putInt(8, 8);
        BufferTable table = new BufferTable();
        table.__init(8, bb);
        assertEquals(0, table.tableStart);
        assertEquals(4, table.__offset(4));
        assertEquals(0, table.__offset(6));
        assertEquals(0, table.__offset(8));

        // The table at 12 with its vtable after it, at 24: a negative distance back.
        bb.putInt(12, -12).putShort(24, (short) 6).putShort(26, (short) 8).putShort(28, (short) 6);
        table.__init(12, bb);
        assertEquals(24, table.tableStart);
        assertEquals(6, table.__offset(4));
        assertEquals(0, table.__offset(6));

        table.__init(5, null);
        assertEquals(0, table.__offset(4));
    }
}
