/*
 * Static helpers sharing one time-seeded Random: a border-tile test against GameScreen.worldMap,
 * decimal digit extraction, an integer power, percent and range random draws, a debug marker drawn
 * on GameScreen.gfx, and a big-endian int decoder.
 */
package unnamed;

import java.util.Random;

public class MathUtil implements GameConstants, ItemTable {

  public static Random random = new Random(System.currentTimeMillis());
  public static boolean muted = false;

  public MathUtil() {
  }

  // checks the border tiles of the rectangle {x1, y1, x2, y2} for the given tile value
  public static boolean containsTile(int[] rect, int tile) {
    short tileSize = 16;
    // Counts the 16 px columns the x range touches. For x 8 to 40: 32 / 16 = 2, no remainder, and
    // 40 % 16 = 8 adds 1, giving 3 columns (tiles starting at 0, 16 and 32).
    int cols = (rect[2] - rect[0]) / tileSize + (((rect[2] - rect[0]) % tileSize) > 0 ? 1 : 0) + ((rect[2] % tileSize) > 0 ? 1 : 0);
    int rows = (rect[3] - rect[1]) / tileSize + (((rect[3] - rect[1]) % tileSize) > 0 ? 1 : 0) + ((rect[3] % tileSize) > 0 ? 1 : 0);

    for (int row = 0; row < rows; ++row) {
      // The first and last rows step by 1 and check every column. Middle rows jump from column 0
      // straight to column cols - 1, so only the left and right edges are tested.
      for (int col = 0; col < cols; col += row <= 0 || row >= rows - 1 || cols <= 1 ? 1 : cols - 1) {
        // Row-major index into the tile array, measured from the tile holding (rect[0], rect[1]);
        // indexes outside the array are skipped by the bounds test below.
        int index = rect[0] / tileSize + rect[1] / tileSize * GameScreen.worldMap.mapWidth + (col + row * GameScreen.worldMap.mapWidth);
        if (index >= 0 && index < GameScreen.worldMap.tiles.length && GameScreen.worldMap.tiles[index] == tile) {
          return true;
        }
      }
    }

    return false;
  }

  public static int digitCount(int value) {
    return String.valueOf(value).length();
  }

  /**
   * digit counts from the right starting at 1. For value 4721 and digit 2: divisor 100, 4721 % 100
   * = 21, and 21 / 10 = 2.
   */
  public static int digitAt(int value, int digit) {
    if (digit >= 0) {
      int divisor = power(10, (byte) digit);
      return value % divisor / (divisor / 10);
    } else {
      throw new Error("不可能");
    }
  }

  /**
   * For exponent 0 or less the loop does not run and base itself is returned, not 1. power(10, 3)
   * multiplies twice to give 1000.
   */
  public static int power(int base, byte exponent) {
    int result = base;

    for (byte i = 1; i < exponent; ++i) {
      result *= base;
    }

    return result;
  }

  public static boolean chance(int percent) {
    return Math.abs(random.nextInt()) % 100 < percent ? true : false;
  }

  /**
   * Returns min to max - 1, or -1 when the range is empty. For min 5 and max 8 the offset is -2 to
   * 2, which the abs turns into 0 to 2, giving 5 to 7.
   */
  public static int randomRange(int min, int max) {
    if (max <= min) {
      return -1;
    } else {
      int offset = random.nextInt() % (max - min);
      if (offset < 0) {
        offset = -offset;
      }

      return min + offset;
    }
  }

  /**
   * Fills a block 5 pixels wide and 4 rows tall at (x, y) with a fixed color.
   */
  public static void drawMarker(int x, int y) {
    GameScreen.gfx.setColor(16711680);
    GameScreen.gfx.drawLine(x, y, x + 4, y);
    GameScreen.gfx.drawLine(x, y + 1, x + 4, y + 1);
    GameScreen.gfx.drawLine(x, y + 2, x + 4, y + 2);
    GameScreen.gfx.drawLine(x, y + 3, x + 4, y + 3);
  }

  /**
   * Reads the first four bytes big-endian and needs at least four. {0, 0, 1, 2} gives 258.
   */
  public static int bytesToInt(byte[] data) {
    int result = 0;
    int part = 0;

    // all four bytes 0xFF mean "no value"
    if (data[0] == -1 && data[1] == -1 && data[2] == -1 && data[3] == -1) {
      return -1;
    } else {
      for (int i = 0; i < 4; i++) {

        switch (i) {

          case 0:
            part = (data[i] & 0xFF) << 24;
            break;

          case 1:
            part = (data[i] & 0xFF) << 16;
            break;

          case 2:
            part = (data[i] & 0xFF) << 8;
            break;

          case 3:
            part = (data[i]) & 0xFF;
            break;
        }

        result = result + part;
      }

      return result;
    }
  }
}
