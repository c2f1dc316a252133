/*
 * Draws 12x12 one-bit bitmaps stored in GameScreen.fontData, setting one pixel per drawLine. An
 * instance holds a sequence of ids and lays them out in several ways: a plain row, a spaced row
 * with vertical limits, wrapping lines, or a single chosen wrapped line. Static helpers draw one
 * bitmap or a whole array.
 */
package unnamed;

public class TileRenderer {

  public static int gridSize = 12;
  static int[] palette = new int[]{12320512, 11206417, 10092322, 8978227, 7864132, 6750037, 5635942, 4521847, 3407752, 2293657, 1179562, 65467};
  /**
   * Ids are 1-based: id n starts at byte (n - 1) * 24 in fontData, so id 3 starts at 48.
   */
  public short[] tileIds;

  public int count;

  public TileRenderer(int count) {
    this.count = count;
    this.tileIds = new short[this.count];
  }

  public void drawRow(Graphics2D g, int x, int y, int step) {
    for (int i = 0; i < this.count; ++i) {
      drawTile(g, x, y, (this.tileIds[i] - 1) * 12 * 2);
      x += step;
    }
  }

  public void drawRowSpaced(Graphics2D g, int x, int y, int maxY, int minY) {
    for (int i = 0; i < this.count; ++i) {
      drawTileClipped(g, x, y, (this.tileIds[i] - 1) * 12 * 2, maxY, minY);
      // Advances 13 px per glyph: 12 px of glyph plus a one-pixel gap.
      x += 13;
    }
  }

  public void drawWrapped(Graphics2D g, int x, int y, int width, int stepX, int stepY) {
    int startX = x;

    for (int i = 0; i < this.count; ++i) {
      drawTile(g, x, y, (this.tileIds[i] - 1) * 12 * 2);
      x += stepX;
      // Wraps once x reaches startX + width. With width 36 and stepX 12, three glyphs fit on each
      // line.
      if (x >= startX + width) {
        x = startX;
        y += stepY;
      }
    }
  }

  // draws only the tiles of the given wrapped row; returns true if that row is empty
  public boolean drawFiltered(Graphics2D g, int x, int y, int maxX, int step, int targetRow, int limit) {
    int startX = x;
    boolean empty = true;
    int row = 0;
    int drawn = 0;

    for (int i = 0; i < this.count; ++i) {
      int offset = (this.tileIds[i] - 1) * 12 * 2;
      // The wrap test runs before drawing and y never changes, so the target row is drawn at y.
      if (x >= maxX) {
        x = startX;
        row = row + 1;
      }

      if (row == targetRow) {
        // drawn counts every glyph of the target row, including the skipped offset 6648, so at
        // most limit + 1 of the row's leading glyphs are drawn.
        if (offset != 6648 && drawn <= limit) {
          drawTile(g, x, y, offset);
        }

        if (empty) {
          empty = false;
        }

        ++drawn;
      }

      x += step;
    }

    return empty;
  }

  public static void drawTiles(Graphics2D g, short[] ids, int x, int y, int color) {
    byte size = 12;
    // The color is set once for the whole array; drawTile sets no color of its own.
    g.setColor(color);

    for (int i = 0; i < ids.length; ++i) {
      drawTile(g, x, y, (ids[i] - 1) * size * 2);
      x += size;
    }
  }

  // each tile is a 12x12 bitmap stored as 12 rows of two bytes, high bit first
  public static void drawTile(Graphics2D g, int x, int y, int offset) {
    // Resets the clip to the full screen on every glyph, overriding any clip the caller set.
    g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

    for (int row = 0; row < 12; ++row) {
      // Joins two bytes high-first into 16 bits, of which only the 12 columns below are tested.
      int bits = (GameScreen.fontData[offset + (row << 1)] & 255) << 8 | GameScreen.fontData[offset + ((row << 1) + 1)] & 255;

      for (int col = 0; col < 12; ++col) {
        if ((bits & '耀' >> col) != 0) {
          g.drawLine(col + x, row + y, col + x, row + y);
        }
      }
    }

  }

  public static void drawTileClipped(Graphics2D g, int x, int y, int offset, int maxY, int minY) {
    for (int row = 0; row < 12; ++row) {
      int bits = (GameScreen.fontData[offset + (row << 1)] & 255) << 8 | GameScreen.fontData[offset + ((row << 1) + 1)] & 255;

      for (int col = 0; col < 12; ++col) {
        // A pixel is kept only when its row lies strictly between minY and maxY; unlike drawTile,
        // the caller's clip is left alone.
        if ((bits & '耀' >> col) != 0 && row + y < maxY && row + y > minY) {
          g.drawLine(col + x, row + y, col + x, row + y);
        }
      }
    }

  }
}
