/*
 * Shows a dialog centred on the root screen, 10 pixels in from each side, with its height and top
 * recomputed by layout before each paint and tap. Items keep their add order. Keys and taps either
 * move the focus, go to the focused item, or call the inherited close with the left or right
 * message.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A dialog over the page: a text (a one-line text is centred for style 1), optional items, and a
 * left and a right button on its bottom row. A button, or an event of one of its items, hides it
 * and hands the message to the owner.
 */
public final class Floater extends FloaterItem {

    private final String leftLabel;
    private final Message leftMessage;
    private final String rightLabel;
    private final Message rightMessage;
    private final Vector items = new Vector();
    /**
     * Index of the focused item in items, or -1 while no selectable item has been added.
     */
    private int focused = -1;

    public Floater(Screen owner, int style, String leftLabel, Message leftMessage, String text) {
        this(owner, style, leftLabel, leftMessage, null, null, text);
    }

    public Floater(Screen owner, int style, String leftLabel, Message leftMessage, String rightLabel,
            Message rightMessage) {
        this(owner, style, leftLabel, leftMessage, rightLabel, rightMessage, null);
    }

    public Floater(Screen owner, int style, String leftLabel, Message leftMessage, String rightLabel,
            Message rightMessage, String text) {
        // y and height start at 0; layout sets both from the items and the root height.
        super(owner, 10, 0, root(owner).width - 20, 0);
        this.leftLabel = leftLabel;
        this.leftMessage = leftMessage;
        this.rightLabel = rightLabel;
        this.rightMessage = rightMessage;
        if (!Resources.isEmpty(text)) {
            TextBlock body = new TextBlock(this, left + 5, 5, width - 10, 0, text, 0);
            // Centres only a text narrower than the box: with width 220 and text width 100, the
            // offset is (210 - 100) / 2 = 55.
            if (style == 1 && body.getTextWidth() < width - 10) {
                body.setOffsetX((width - 10 - body.getTextWidth()) / 2);
            }
            addItem(body);
        }
    }

    /**
     * Walks up the parent chain to the topmost screen, whose size is used for the width and the
     * centring.
     */
    private static Screen root(Screen screen) {
        while (screen.parent != null) {
            screen = screen.parent;
        }
        return screen;
    }

    public final int getLeft() {
        return left;
    }

    public final void addItem(Item item) {
        items.addElement(item);
        // Only the first selectable item added takes the focus.
        if (focused < 0 && item.isSelectable()) {
            focused = items.size() - 1;
        }
    }

    public final void addLabel(Item item) {
        addItem(item);
    }

    /** Height of text and items plus the button row; the floater is centred on the screen. */
    private void layout() {
        // Starts at 5 so that an empty floater keeps a margin. Items ending at 40 with font height
        // 16 give 40 + 5 + 16 + 4 = 65.
        int h = 5;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            h = Math.max(h, item.getY() + item.getHeight());
        }
        height = h + 5 + fontHeight + 4;
        y = top = (root(this).height - height) / 2;
    }

    public final void handleEvent(Message message) {
        close(message);
    }

    public final int handleKey(int key) {
        Item item = focused >= 0 ? (Item) items.elementAt(focused) : null;
        // Key 16 moves the focus to the previous selectable item and 17 to the next. At either end
        // the focus stays where it is.
        if (key == 16 || key == 17) {
            int step = key == 16 ? -1 : 1;
            for (int i = focused + step; i >= 0 && i < items.size(); i += step) {
                if (((Item) items.elementAt(i)).isSelectable()) {
                    focused = i;
                    break;
                }
            }
        } else if (key == 11 && item != null) {
            item.handleKey(key);
        } else if ((key == 11 || key == 12) && !Resources.isEmpty(leftLabel)) {
            close(leftMessage);
        } else if ((key == 11 || key == 13) && !Resources.isEmpty(rightLabel)) {
            close(rightMessage);
        } else if (item != null) {
            item.handleKey(key);
        }
        return 3;
    }

    public final int handlePointerReleased(int px, int py) {
        // Recomputes top and height so that hit-testing uses the same geometry as painting.
        layout();
        // Taps on the button row pick a button by which half of the width they fall in. Other taps
        // go to every item, with y made relative to top.
        if (py >= top + height - fontHeight - 4) {
            if (px < left + width / 2) {
                if (!Resources.isEmpty(leftLabel)) {
                    close(leftMessage);
                }
            } else if (!Resources.isEmpty(rightLabel)) {
                close(rightMessage);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                ((Item) items.elementAt(i)).handlePointerReleased(px, py - top);
            }
        }
        return 3;
    }

    public final boolean paintPage(Graphics g, int inc, boolean requirePress) {
        layout();
        g.setFont(font);
        g.setColor(SplashCanvas.colorAt(0));
        g.fillRect(left, top, width, height);
        g.setColor(SplashCanvas.colorAt(5));
        g.drawRect(left, top, width - 1, height - 1);
        boolean more = false;
        for (int i = 0; i < items.size(); i++) {
            // Items paint with top as their offset. more becomes true if any item's paint returns
            // true.
            more |= ((Item) items.elementAt(i)).paint(g, top, i == focused);
        }
        int barY = top + height - fontHeight - 4;
        Resources.fillGradient(g, left + 1, barY, width - 2, fontHeight + 3, SplashCanvas.colorAt(1),
                SplashCanvas.colorAt(2));
        g.setColor(SplashCanvas.colorAt(19));
        if (!Resources.isEmpty(leftLabel)) {
            g.drawString(leftLabel, left + 5, barY + 2, Graphics.LEFT | Graphics.TOP);
        }
        if (!Resources.isEmpty(rightLabel)) {
            g.drawString(rightLabel, left + width - 5, barY + 2, Graphics.RIGHT | Graphics.TOP);
        }
        return more;
    }
}
