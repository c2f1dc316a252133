/*
 * Reads numbered entries from an indexed resource, one open file at a time, using static state.
 * The file begins with an entry count, a chunk count and each chunk's first entry index. Chunk 0's
 * entries live in the base file and later chunks in "path.n"; each chunk has an offset table that
 * loadChunk reads from the stream. Because the stream only reads forward, position tracks consumed
 * bytes, and seeking backwards reopens the file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ResourceReader {

  private static String path;
  private static DataInputStream stream;
  /**
   * Bytes consumed from the current stream since it was opened; the offsets table is compared
   * against it, and close resets it to 0.
   */
  private static int position;
  private static short entryCount;
  /**
   * Byte positions of the current chunk's entries plus one closing position, so entry i spans
   * offsets[i] to offsets[i + 1].
   */
  private static int[] offsets;
  private static short chunkCount;
  /**
   * First entry index of each chunk, in ascending order, as read from the header.
   */
  private static short[] chunkOffsets;
  private static int chunkIndex;
  /**
   * First byte of the entry most recently found by seekEntry.
   */
  static int lastRead;
  static int pending = 0;
  static int markA = 0;
  static int markB = 0;
  private static byte[] skipBuffer;

  public static void open(String name) throws IOException {
    // Reopening the same path is a no-op that keeps the stream, chunk and position as they are.
    if(path != null && name.compareTo(path) == 0) {
      return;
    }

    if(stream != null) {
      close();
    }

    path = name;
    stream = GameScreen.resourceLoader.openResource(new StringBuffer().append("").append(path).toString());
    // Header fields are little-endian u16s: entry count, chunk count, then one start index per
    // chunk.
    entryCount = (short) readShort();
    chunkCount = (short) readShort();
    chunkOffsets = new short[chunkCount];

    for (int i = 0; i < chunkCount; ++i) {
      chunkOffsets[i] = (short) readShort();
    }

    chunkIndex = 0;
    loadChunk();
  }

  private static void loadChunk() throws IOException {
    int count;
    // The last chunk runs up to entryCount; every other chunk runs up to the next chunk's start
    // index.
    if (chunkIndex == chunkCount - 1) {
      count = entryCount - chunkOffsets[chunkIndex];
    } else {
      count = chunkOffsets[chunkIndex + 1] - chunkOffsets[chunkIndex];
    }

    // One extra offset closes the final entry so its length can be computed.
    offsets = new int[count + 1];

    for (int i = 0; i < count + 1; ++i) {
      offsets[i] = readInt();
    }

  }

  public static void close() throws IOException {
    if(stream != null) {
      stream.close();
      stream = null;
    }

    position = 0;
    GameScreen.collectGarbage();
  }

  // chunk 0 lives in the file itself, later chunks in "<path>.<chunk>"
  public static int seekEntry(int entry) throws IOException {
    int chunk = chunkCount - 1;

    // Picks the last chunk whose start is at or before the entry. With starts {0, 100, 250}, entry
    // 120 stops at chunk 1.
    while (chunk >= 0 && chunkOffsets[chunk] > entry) {
      --chunk;
    }

    if (chunkIndex != chunk) {
      chunkIndex = chunk;
      close();
      if (chunkIndex == 0) {
        stream = GameScreen.resourceLoader.openResource(new StringBuffer().append("").append(path).toString());
        // Reads past the header again so that position matches the file's absolute offsets.
        readShort();
        readShort();

        for (int i = 0; i < chunkCount; ++i) {
          readShort();
        }
      } else {
        stream = GameScreen.resourceLoader.openResource(new StringBuffer().append("").append(path).append(".").append(chunkIndex).toString());
      }

      loadChunk();
    } else if (stream == null) {
      if (chunkIndex == 0) {
        stream = GameScreen.resourceLoader.openResource(new StringBuffer().append("").append(path).toString());
      } else {
        stream = GameScreen.resourceLoader.openResource(new StringBuffer().append("").append(path).append(".").append(chunkIndex).toString());
      }
    }

    int local = entry - chunkOffsets[chunkIndex];
    int start = offsets[local];
    // Minus one because the entry's first byte goes into lastRead. With offsets 40 and 46, byte 40
    // becomes lastRead and 5 payload bytes (41 to 45) remain.
    int length = offsets[local + 1] - offsets[local] - 1;
    skipTo(start);
    lastRead = readByte();
    return length;
  }

  public static byte[] readEntry(int entry) throws IOException {
    int length = seekEntry(entry);
    // A negative length arises when two adjacent offsets are equal.
    if (length < 0) {
      return null;
    } else {
      byte[] data = new byte[length];
      readFully(data, 0, data.length);
      return data;
    }
  }

  static void skipTo(int target) throws IOException {
    if (position == target) {
      return;
    } else {
      // The stream cannot move backwards, so the file is reopened; with position back at 0 the
      // whole target is skipped.
      if (position > target) {
        close();
        if (chunkIndex == 0) {
          stream = GameScreen.resourceLoader.openResource(new StringBuffer().append("").append(path).toString());
        } else {
          stream = GameScreen.resourceLoader.openResource(new StringBuffer().append("").append(path).append(".").append(chunkIndex).toString());
        }
      } else {
        target -= position;
      }

      skipBytes(target);
    }
  }

  static void skipBytes(int count) throws IOException {
    if (count == 0) {
      return;
    } else {
      // Skips by reading into a reusable 256-byte buffer, so 600 bytes are consumed as 256, 256
      // and 88.
      if (skipBuffer == null) {
        skipBuffer = new byte[256];
      }

      while (count > 256) {
        readFully(skipBuffer, 0, 256);
        count -= 256;
      }

      if (count > 0) {
        readFully(skipBuffer, 0, count);
      }

    }
  }

  static int readByte() throws IOException {
    int value = stream.read();
    // At end of stream -1 is returned and position does not advance.
    if (value >= 0) {
      ++position;
    }

    return value;
  }

  public static int readShort() throws IOException {
    // Little-endian: Java evaluates the left operand first, so the first byte read is the low one.
    // Bytes 0x34, 0x12 give 0x1234.
    return readByte() & 255 | (readByte() & 255) << 8;
  }

  static int readInt() throws IOException {
    // Four bytes, least significant first.
    return (readByte() & 255 | (readByte() & 255) << 8) | ((readByte() & 255) << 16 | (readByte() & 255) << 24);
  }

  static int readFully(byte[] buffer, int offset, int length) throws IOException {
    int pos = offset;
    int remaining = length;

    int read;
    for (int pass = 0; remaining > 0; pos += read) {
      read = stream.read(buffer, pos, remaining);
      remaining -= read;
    }

    // Advances position by the full requested length once the loop has filled the buffer.
    position += length;
    return length;
  }
}
