package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A rectangle of the canvas that paints itself, takes the logical keys and taps, and passes the
 * messages it does not handle to its parent. The parentless screen is the root.
 */
public abstract class Screen {

    /**
     * Read once, when the class loads.
     */
    public static int fontHeight = Fonts.content.getHeight();

    protected Screen parent;
    public int left;
    public int top;
    public int width;
    public int height;
    public int x;
    public int y;
    public Font font = Fonts.content;

    public Screen(Screen parent, int x, int y, int width, int height) {
        this.parent = parent;
        // setY keeps y and top equal. Nothing here updates left when x changes.
        this.x = this.left = x;
        this.y = this.top = y;
        this.width = width;
        this.height = height;
    }

    /** Paints the screen; the result tells whether it asks to be painted again. */
    public abstract boolean paintPage(Graphics g, int yOffset, boolean selected);

    public boolean paint(Graphics g, int yOffset, boolean selected) {
        return paintPage(g, yOffset, selected);
    }

    // Key and pointer handlers return bit 0 when the input was taken and bit 1 to ask for a repaint.
    public int handleKey(int key) {
        // 0 by default: the input was not taken and no repaint is needed.
        return 0;
    }

    public int handlePointerPressed(int x, int y) {
        return 0;
    }

    public int handlePointerReleased(int x, int y) {
        return 0;
    }

    public int handlePointerDragged(int x, int y) {
        return 0;
    }

    public final int handlePointerDrag(int x, int y) {
        return handlePointerDragged(x, y);
    }

    public void handleCommand(Message message) {
        // Messages stop at the root, which has no parent. An override must pass on what it does
        // not handle, or those messages go no further.
        if (parent != null) {
            parent.handleCommand(message);
        }
    }

    public void handleEvent(Message message) {
        handleCommand(message);
    }

    public final void dispatch(Message message) {
        handleCommand(message);
    }

    public final void sendMessage(Message message) {
        handleCommand(message);
    }

    public final void postEvent(Message message) {
        handleCommand(message);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setY(int y) {
        this.y = this.top = y;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }
}
