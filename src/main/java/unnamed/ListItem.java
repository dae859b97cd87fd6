/*
 * Sizes a button to its text plus 16 px wide and one line plus 6 px high. It counts the top and
 * bottom margins in its height so lists space it out. Paint draws a rounded frame below the top
 * margin and fills it when selected. It writes the text cut to fit, in color or in the theme
 * colour when color is -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line button as wide as its text; OK or a tap fires 114 with it. Its group places it in
 * an ItemListPanel.
 */
public class ListItem extends Item {

    String text;
    String group;
    /**
     * -1 means the theme text colour; any other value is used directly as the RGB.
     */
    int color = -1;
    private int marginTop;
    private int marginBottom;

    public ListItem(Screen screen, int x, int y, String text) {
        super(screen, x, y, 0, 0);
        this.text = text;
        itemWidth = font.stringWidth(text) + 16;
        rowHeight = lineHeight + 6;
    }

    public final String getText() {
        return text;
    }

    /** The group and the text. */
    public final String[] getFields() {
        return new String[] {group, text};
    }

    public final void setMarginTop(int margin) {
        marginTop = margin;
    }

    public final void setMarginBottom(int margin) {
        marginBottom = margin;
    }

    public final boolean isSelectable() {
        return true;
    }

    /**
     * Margins count in the height, so panels and pages leave space for them around the frame.
     */
    public int getHeight() {
        return marginTop + rowHeight + marginBottom;
    }

    public final int handleKey(int key) {
        if (key == 11) {
            fireEvent(114, this);
            return 3;
        }
        return 0;
    }

    public boolean paint(Graphics g, int offset, boolean selected) {
        int top = itemY + offset + marginTop;
        if (selected) {
            g.setColor(SplashCanvas.colorAt(11));
            g.fillRoundRect(itemX, top, itemWidth, rowHeight - 1, 6, 6);
        }
        g.setColor(SplashCanvas.colorAt(4));
        g.drawRoundRect(itemX, top, itemWidth - 1, rowHeight - 1, 6, 6);
        g.setFont(font);
        g.setColor(color == -1 ? SplashCanvas.colorAt(18) : color);
        // The text area is the width less 8 px on each side, so a later setWidth shortens what
        // shows.
        g.drawString(Resources.truncate(itemWidth - 16, font, text), itemX + 8, top + 3, Graphics.LEFT | Graphics.TOP);
        return false;
    }
}
