/*
 * A selectable tick box, drawn with its label to its right. Key 11 flips it; ticking also ticks
 * linkedBox, but clearing leaves linkedBox unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box and its label, as wide as both; OK or a tap ticks or clears it. Ticking it also ticks
 * linkedBox.
 */
public final class CheckBox extends Item {

    public boolean checked;
    public CheckBox linkedBox;
    private final String label;

    public CheckBox(Screen screen, int x, int y, int width, int height, String label) {
        super(screen, x, y, width, height);
        this.label = label;
        rowHeight = lineHeight + 4;
        // The width covers the box column (lineHeight + 4) plus the label text.
        itemWidth = lineHeight + 4 + font.stringWidth(label);
    }

    public final boolean isSelectable() {
        return true;
    }

    private int toggle() {
        checked = !checked;
        // Only the linked box's flag is set; its own linkedBox is not followed.
        if (checked && linkedBox != null) {
            linkedBox.checked = true;
        }
        // Reports the key as consumed (bit 1), so the page does not act on it again.
        return 3;
    }

    public final int handleKey(int key) {
        // Only key 11 is handled; every other key returns 0, which leaves it to the page.
        return key == 11 ? toggle() : 0;
    }

    public final boolean paint(Graphics g, int offset, boolean selected) {
        int top = itemY + offset;
        // The box square is 4 pixels smaller than a line, drawn 2 pixels in from the item's left
        // edge and 4 pixels down from its top.
        int box = lineHeight - 4;
        if (selected) {
            g.setColor(SplashCanvas.colorAt(11));
            g.fillRect(itemX, top, itemWidth, rowHeight);
        }
        g.setColor(SplashCanvas.colorAt(4));
        g.drawRect(itemX + 2, top + 4, box, box);
        if (checked) {
            // The tick is drawn as two lines forming a check mark inside the box.
            g.drawLine(itemX + 4, top + 4 + box / 2, itemX + 2 + box / 2, top + 2 + box);
            g.drawLine(itemX + 2 + box / 2, top + 2 + box, itemX + box, top + 6);
        }
        g.setFont(font);
        g.setColor(SplashCanvas.colorAt(18));
        g.drawString(label, itemX + lineHeight + 4, top + 2, Graphics.LEFT | Graphics.TOP);
        return false;
    }
}
