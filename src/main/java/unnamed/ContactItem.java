/*
 * Draws one pickable row: an outlined box, filled when picked, then a status icon frame and the
 * name, with the detail on a second line when there is one. Key 11 flips the picked state; the
 * row's height follows from whether a detail line exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A person to pick: a box ticked by OK or a tap, status icon icon, the name and, when given, a
 * line of detail below it.
 */
public final class ContactItem extends Item {

    public Contact contact;
    private final String name;
    private final String detail;
    private final int icon;
    private boolean selected;

    public ContactItem(Screen screen, int x, int y, int width, int height, String name, String detail, int icon) {
        super(screen, x, y, width, height);
        this.name = name;
        this.detail = detail;
        this.icon = icon;
        // One or two text lines plus 4 pixels of padding; with lineHeight 16 a row with detail is
        // 2 * 16 + 4 = 36 pixels tall and one without is 20.
        rowHeight = (detail == null ? 1 : 2) * lineHeight + 4;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelectable() {
        return true;
    }

    public final int handleKey(int key) {
        // Key 11 toggles the tick and returns 3; any other key returns 0 and the row leaves it
        // alone.
        if (key == 11) {
            selected = !selected;
            return 3;
        }
        return 0;
    }

    public final boolean paint(Graphics g, int offset, boolean focused) {
        int top = itemY + offset;
        // The tick box is a square 4 pixels smaller than a line, so it fits the first line with 2
        // pixels to spare above and below.
        int box = lineHeight - 4;
        if (focused) {
            g.setColor(SplashCanvas.colorAt(11));
            g.fillRect(itemX, top, itemWidth, rowHeight);
        }
        g.setColor(SplashCanvas.colorAt(4));
        g.drawRect(itemX + 2, top + 4, box, box);
        if (selected) {
            // The fill starts 3 pixels after the outline's left edge and ends 2 pixels before its
            // right edge, leaving a gap inside the outline.
            g.fillRect(itemX + 5, top + 7, box - 5, box - 5);
        }
        // The 9 by 9 icon sits just right of the box, centred in the first line; the text starts
        // 12 pixels after the icon's left edge.
        Resources.drawFrame(g, ImageResources.statusIcons, itemX + box + 6, top + 2 + (lineHeight - 9) / 2, 9, 9, icon);
        g.setFont(font);
        g.setColor(SplashCanvas.colorAt(18));
        g.drawString(name, itemX + box + 18, top + 2, Graphics.LEFT | Graphics.TOP);
        if (detail != null) {
            g.setColor(SplashCanvas.colorAt(34));
            g.drawString(detail, itemX + box + 18, top + 2 + lineHeight, Graphics.LEFT | Graphics.TOP);
        }
        return false;
    }
}
