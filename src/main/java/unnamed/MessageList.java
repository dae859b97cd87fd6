package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The messages of a chat, one ImageTextItem each, in a box of fixed height. The newest is focused
 * when it arrives; UP and DOWN move through them and OK goes to the focused one.
 */
public final class MessageList extends Item {

    private final Vector entries = new Vector();
    /**
     * -1 only while the list is empty; each add selects the new last message.
     */
    private int selected = -1;
    private int scroll;

    public MessageList(Screen screen, int x, int y, int width, int height) {
        super(screen, x, y, width, height);
    }

    /** Adds a message; the logged-in user's own ones (no sender or the user's uri) are marked. */
    public final void addMessage(String text, String senderUri, String name, String time) {
        Record[] users = FetionContext.getFetionAgent().getRecords(9);
        // && binds first; without a user record, a message with a sender is never marked as the
        // user's own.
        boolean mine = senderUri == null || users != null && senderUri.equals(((UserInfo) users[0]).getUri());
        // The entry's y is set at every paint; a null text is shown as empty.
        entries.addElement(new ImageTextItem(screen, itemX, 0, itemWidth, 0, text == null ? "" : text, mine, name + " " + time));
        selected = entries.size() - 1;
    }

    /** Whether there is a message to focus. */
    public final boolean hasSelection() {
        return selected >= 0;
    }

    public final ImageTextItem getSelectedEntry() {
        return hasSelection() ? (ImageTextItem) entries.elementAt(selected) : null;
    }

    public final boolean isSelectable() {
        return true;
    }

    public final int handleKey(int key) {
        // At the first or last message, the key is not taken.
        if (key == 16 && selected > 0 || key == 17 && selected < entries.size() - 1) {
            selected += key == 16 ? -1 : 1;
            return 3;
        }
        return hasSelection() && key == 11 ? getSelectedEntry().handleKey(key) : 0;
    }

    public final int handlePointerReleased(int x, int y) {
        int entryY = itemY - scroll;
        for (int i = 0; i < entries.size(); i++) {
            ImageTextItem entry = (ImageTextItem) entries.elementAt(i);
            if (y >= entryY && y < entryY + entry.getHeight()) {
                selected = i;
                entry.setY(entryY);
                // The entry is placed first, so its own hit test uses where it is shown now.
                return entry.handlePointerReleased(x, y);
            }
            entryY += entry.getHeight();
        }
        return 0;
    }

    public final boolean paint(Graphics g, int offset, boolean focused) {
        int top = 0;
        int bottom = 0;
        int total = 0;
        for (int i = 0; i < entries.size(); i++) {
            total += ((Item) entries.elementAt(i)).getHeight();
            // top is the selected entry's top and bottom its bottom: heights 30, 40, 20 with
            // selection 1 give 30 and 70.
            if (i == selected - 1) {
                top = total;
            } else if (i == selected) {
                bottom = total;
            }
        }
        // Focused, the list keeps the selected message in view; otherwise it shows the newest.
        if (!focused) {
            // A total of 200 in an 80 px box scrolls by 120; a short list stays at 0.
            scroll = Math.max(0, total - rowHeight);
        } else if (top < scroll) {
            scroll = top;
        } else if (bottom > scroll + rowHeight) {
            scroll = bottom - rowHeight;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(itemX, itemY + offset, itemWidth, rowHeight);
        int entryY = itemY - scroll;
        boolean more = false;
        for (int i = 0; i < entries.size(); i++) {
            ImageTextItem entry = (ImageTextItem) entries.elementAt(i);
            entry.setY(entryY);
            more |= entry.paint(g, offset, focused && i == selected);
            entryY += entry.getHeight();
        }
        g.setClip(cx, cy, cw, ch);
        return more;
    }
}
