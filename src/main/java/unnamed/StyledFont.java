/*
 * Holds a MIDP lcdui Font, always the small plain system font, created by initFont, and after each
 * initialization stores a text label naming that font's face.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class StyledFont extends Font2 {

    private static Class classRef = null;
    private Font font;
    private String faceName;

    // The arguments are not used; the font is always the small plain system font.
    public void initFont(int face, int style, int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Runs after the assignment because it reads font; with font still null it would throw
        // NullPointerException.
        updateFaceName();
    }

    /**
     * Returns null until initFont has run.
     */
    public Font getFont() {
        return font;
    }

    private void updateFaceName() {
        // A face outside these three cases leaves faceName at its previous value.
        switch (font.getFace()) {
            case Font.FACE_MONOSPACE:
                faceName = "MONOSPACE";
                break;
            case Font.FACE_PROPORTIONAL:
                faceName = "PROPORTIONAL";
                break;
            case Font.FACE_SYSTEM:
                faceName = "SYSTEM_FONT";
                break;
        }
    }
}
