/*
 * Forwards the game's Graphics2D drawing calls to an LCDUI Graphics. setGraphics must supply the
 * current paint context before any drawing call, because each method passes straight through to
 * that field. Bitmaps and fonts are cast to their LCDUI-backed classes on the way through.
 */
package unnamed;

import com.db.j2me.DBAgameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsAdapter implements Graphics2D {
    /**
     * Null until setGraphics is first called, so a drawing call made earlier throws
     * NullPointerException.
     */
    public Graphics graphics;

    public GraphicsAdapter() {
    }

    public void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * The font must be a StyledFont, otherwise the cast throws; the same object passed in is
     * returned.
     */
    public Font2 setFont(Font2 font) {
        this.graphics.setFont(((StyledFont) font).getFont());
        return font;
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    public void drawString(String text, int x, int y, int anchor) {
        this.graphics.drawString(text, x, y, anchor);
    }

    /**
     * Returns 0 whatever color was set before, so callers cannot use the result to restore the
     * previous color.
     */
    public int setColor(int color) {
        this.graphics.setColor(color);
        return 0;
    }

    public void setClip(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, width, height);
    }

    public void drawImage(Bitmap image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        // image must be an ImageBitmap whose native image is an LCDUI Image.
        this.graphics.drawRegion((Image) ((ImageBitmap) image).getNativeImage(), srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * Hands off to the midlet's openWap and does not touch the graphics context.
     */
    public void openLink() {
        DBAgameMidlet.s_instance.openWap();
    }

    /**
     * rgb holds 0xAARRGGBB pixels; per LCDUI, the alpha byte is honoured only when processAlpha is
     * true.
     */
    public void drawRgb(int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
        this.graphics.drawRGB(rgb, offset, scanLength, x, y, width, height, processAlpha);
    }

}
