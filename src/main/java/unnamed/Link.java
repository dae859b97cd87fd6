/*
 * Sizes itself to its text plus 2 px padding on each side and 4 px extra height. It paints an
 * optional highlight, the text and an underline, and fires 114 on OK.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Underlined text that fires 114 when activated. It takes the focus only with a focusOrder above 0.
 */
public final class Link extends Item {

    public int focusOrder;
    private final String text;

    public Link(Screen screen, int x, int y, String text) {
        super(screen, x, y, 0, 0);
        this.text = text;
        itemWidth = font.stringWidth(text) + 4;
        rowHeight = lineHeight + 4;
    }

    public final boolean isSelectable() {
        // A focusOrder of 0, the default, keeps the link from taking the focus.
        return focusOrder > 0;
    }

    public final int handleKey(int key) {
        if (key == 11) {
            fireEvent(114, this);
            return 3;
        }
        return 0;
    }

    public final boolean paint(Graphics g, int offset, boolean selected) {
        int top = itemY + offset;
        if (selected) {
            g.setColor(SplashCanvas.colorAt(11));
            g.fillRect(itemX, top, itemWidth, rowHeight);
        }
        g.setFont(font);
        g.setColor(SplashCanvas.colorAt(34));
        g.drawString(text, itemX + 2, top + 2, Graphics.LEFT | Graphics.TOP);
        // The underline sits on the last pixel row of the text line.
        g.drawLine(itemX + 2, top + 2 + lineHeight - 1, itemX + itemWidth - 3, top + 2 + lineHeight - 1);
        return false;
    }
}
