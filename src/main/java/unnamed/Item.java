package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A row of a screen. Its position is in the screen's content coordinates; paint adds offset to
 * its y. Key and pointer handlers return bit 0 when they took the input and bit 1 for a repaint.
 */
public abstract class Item {

    protected Screen screen;
    public int itemX;
    public int itemY;
    public int itemWidth;
    public int rowHeight;
    public int lineHeight;
    public Font font;

    public Item(Screen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.itemX = x;
        this.itemY = y;
        this.itemWidth = width;
        this.rowHeight = height;
        // Without a screen, the item uses Fonts.content.
        this.font = screen != null ? screen.font : Fonts.content;
        // lineHeight follows the font chosen here; setting font later does not change it.
        this.lineHeight = font.getHeight();
    }

    /**
     * offset is added to itemY to get the drawn top; containers OR together the results of their
     * items.
     */
    public abstract boolean paint(Graphics g, int offset, boolean selected);

    public boolean isSelectable() {
        return false;
    }

    /** Where the part to keep in view starts, below the item's top. */
    protected int getOffset() {
        return 0;
    }

    public int handleKey(int key) {
        return 0;
    }

    public int handlePointerPressed(int x, int y) {
        return 0;
    }

    // A tap on the item acts as OK on it.
    public int handlePointerReleased(int x, int y) {
        // The hit test uses getHeight, so subclasses with margins or taller bodies count their
        // whole area.
        return Resources.contains(x, y, itemX, itemY, itemWidth, getHeight()) ? handleKey(11) : 0;
    }

    public int handlePointerDrag(int x, int y) {
        return 0;
    }

    public String getValue() {
        return null;
    }

    public int getHeight() {
        return rowHeight;
    }

    public void setHeight(int h) {
        rowHeight = h;
    }

    public int getWidth() {
        return itemWidth;
    }

    public void setWidth(int w) {
        itemWidth = w;
    }

    public int getX() {
        return itemX;
    }

    public int getY() {
        return itemY;
    }

    public void setX(int x) {
        itemX = x;
    }

    public void setY(int y) {
        itemY = y;
    }

    /** Sends Message type {object: item} to the screen's handleEvent. */
    protected final void fireEvent(int type, Item item) {
        // Needs a screen; an item built without one cannot fire events.
        Message m = new Message(type);
        m.put("object", item);
        screen.handleEvent(m);
    }
}
