/*
 * Two plain system-face fonts, made once when the class loads: medium for content, small for the
 * splash.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The system fonts of the program.
 */
public final class Fonts {

    public static final Font content = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font splash = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
