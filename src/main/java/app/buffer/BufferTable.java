/*
 * Reads a table stored in a ByteBuffer: __init finds the table's header from a relative int at the
 * given position, and __offset reads 16-bit slots from that header.
 */
package app.buffer;

import app.support.BufferSupport;
import java.nio.ByteBuffer;

public class BufferTable {
  public int position;
  public ByteBuffer buffer;
  public int tableStart;
  public int vtableLength;

  public BufferTable() {
    // lazily creates the shared instance
    if (BufferSupport.instance == null) {
      BufferSupport.instance = new BufferSupport();
    }
  }

  public int __offset(int offset) {
    // Slots at or past vtableLength return 0. With vtableLength 8, __offset(4) reads the short at
    // tableStart+4 and __offset(8) returns 0.
    return offset < vtableLength ? buffer.getShort(tableStart + offset) : 0;
  }

  public void __init(int _i, ByteBuffer _bb) {
    buffer = _bb;
    if (_bb != null) {
      position = _i;
      // The stored int is subtracted, so _i 100 holding 20 gives tableStart 80, and the short at
      // 80 becomes vtableLength.
      tableStart = _i - buffer.getInt(_i);
      vtableLength = buffer.getShort(tableStart);
    } else {
      position = 0;
      tableStart = 0;
      vtableLength = 0;
    }
  }

}
