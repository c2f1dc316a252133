package unnamed;

/**
 * Abstract 2D graphics canvas exposing clipping, color, and blitting operations.
 */
public interface Graphics2D {
    /**
     * Sets the font for later text.
     * @param font font to use
     * @return the font
     */
    Font2 setFont(Font2 font);

    void drawLine(int x1, int y1, int x2, int y2);

    /**
     * Fills a rectangular region.
     * @param x pixel X
     * @param y pixel Y
     * @param width fill width
     * @param height fill height
     */
    void fillRect(int x, int y, int width, int height);

    /**
     * Sets the clip rectangle for subsequent drawing operations.
     * @param x pixel X
     * @param y pixel Y
     * @param width clip width
     * @param height clip height
     */
    void setClip(int x, int y, int width, int height);

    /**
     * Draws text with the given alignment anchors.
     * @param text string to render
     * @param x pixel X
     * @param y pixel Y
     * @param anchor alignment anchor constants
     */
    void drawString(String text, int x, int y, int anchor);

    /**
     * Sets the current draw color.
     * @param color RGB color
     * @return value reported by the implementation
     */
    int setColor(int color);

    /**
     * Draws an image with transform and destination rectangle.
     * @param image bitmap to draw
     * @param tx source X offset
     * @param ty source Y offset
     * @param tw source width
     * @param th source height
     * @param transform flip/rotation flags
     * @param x destination X
     * @param y destination Y
     * @param anchor alignment anchor constants
     */
    void drawImage(Bitmap image, int tx, int ty, int tw, int th, int transform, int x, int y, int anchor);

    /**
     * Draws raw RGB pixels onto the canvas.
     * @param rgb RGB pixel array
     * @param offset start offset within the array
     * @param scanlength length of each scanline
     * @param x pixel X
     * @param y pixel Y
     * @param width width
     * @param height height
     * @param processAlpha whether to include alpha channel
     */
    void drawRgb(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha);

    /** Opens the maker's web page. */
    void openLink();
}
