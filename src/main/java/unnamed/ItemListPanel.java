/*
 * Keeps groups in insertion order, each with a title, a member Vector and an open flag, in
 * collections keyed by group id. rows() rebuilds the flat list of shown rows on each call: a group
 * id for each title, followed by the members of open groups. focus indexes that list, so opening,
 * closing or removing a group shifts what focus points at. Paint scrolls so the focused row fits
 * the box, places each ListItem 8 px in and draws titles itself with a + or - mark. Only style 1
 * reacts to keys.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Groups of ListItems under titles, in a box of fixed height. A group opens or closes with OK on
 * its title; UP and DOWN move through the shown rows. Style 1 lets the rows take the focus.
 */
public final class ItemListPanel extends Item {

    public int style;
    private final boolean startOpen;
    /**
     * Group ids in insertion order; this is the order of the titles on screen.
     */
    private final Vector groups = new Vector();
    private final Hashtable titles = new Hashtable();
    private final Hashtable members = new Hashtable();
    private final Hashtable open = new Hashtable();
    // Index of the focused row among the shown ones: titles and the items of open groups.
    private int focus;
    /**
     * Pixels of content scrolled above the box top; only paint changes it.
     */
    private int scroll;

    public ItemListPanel(Screen screen, int x, int y, int width, int height, int style, boolean startOpen) {
        super(screen, x, y, width, height);
        this.style = style;
        this.startOpen = startOpen;
    }

    public final void addGroup(String id, String title) {
        // A repeated id keeps its items and open state and only takes the new title.
        if (!groups.contains(id)) {
            groups.addElement(id);
            members.put(id, new Vector());
            open.put(id, new Boolean(startOpen));
        }
        titles.put(id, title);
    }

    public final void setGroupTitle(String id, String title) {
        if (groups.contains(id)) {
            titles.put(id, title);
        }
    }

    /** Removes group id; the title of the call site is not needed to find it. */
    public final void removeGroup(String id, String title) {
        groups.removeElement(id);
        titles.remove(id);
        members.remove(id);
        open.remove(id);
        // Clamps focus to the new last row, or to 0 when no rows remain.
        focus = Math.max(0, Math.min(focus, rows().size() - 1));
    }

    public final void clearGroup(String id) {
        Vector groupItems = (Vector) members.get(id);
        if (groupItems != null) {
            groupItems.removeAllElements();
            focus = Math.max(0, Math.min(focus, rows().size() - 1));
        }
    }

    /** Adds item to the end of its group; an item of an unknown group is dropped. */
    public final void addItem(ListItem item) {
        // item.group must already be an added group id.
        Vector groupItems = (Vector) members.get(item.group);
        if (groupItems != null) {
            groupItems.addElement(item);
        }
    }

    public final ListItem[] getItems(String id) {
        Vector groupItems = (Vector) members.get(id);
        // Builds a new array each call; an unknown id gives an empty one.
        ListItem[] all = new ListItem[groupItems == null ? 0 : groupItems.size()];
        if (groupItems != null) {
            groupItems.copyInto(all);
        }
        return all;
    }

    public final ListItem[] getGroupItems(String id) {
        return getItems(id);
    }

    /** The focused item, or null while a title has the focus. */
    public final ListItem getFocusedItem() {
        Vector rows = rows();
        // A focus past the end, as with no groups, yields null.
        Object row = focus < rows.size() ? rows.elementAt(focus) : null;
        return row instanceof ListItem ? (ListItem) row : null;
    }

    public final ListItem getSelected() {
        return getFocusedItem();
    }

    public final void pressKey(int key) {
        handleKey(key);
    }

    // Titles are the group ids (Strings), followed by the items of the group when it is open.
    private Vector rows() {
        Vector rows = new Vector();
        for (int i = 0; i < groups.size(); i++) {
            String id = (String) groups.elementAt(i);
            rows.addElement(id);
            // Every id in groups has an open entry, because addGroup and removeGroup change both
            // together.
            if (((Boolean) open.get(id)).booleanValue()) {
                Vector groupItems = (Vector) members.get(id);
                for (int j = 0; j < groupItems.size(); j++) {
                    rows.addElement(groupItems.elementAt(j));
                }
            }
        }
        return rows;
    }

    private int rowHeightOf(Object row) {
        // A title is one line plus 4 px, matching the highlight painted behind it.
        return row instanceof ListItem ? ((ListItem) row).getHeight() : lineHeight + 4;
    }

    public final boolean isSelectable() {
        return style == 1;
    }

    public final int handleKey(int key) {
        if (style != 1) {
            return 0;
        }
        Vector rows = rows();
        // OK on a title flips its group open or shut; OK on an item row returns 0 here.
        if (key == 11 && focus < rows.size() && rows.elementAt(focus) instanceof String) {
            String id = (String) rows.elementAt(focus);
            open.put(id, new Boolean(!((Boolean) open.get(id)).booleanValue()));
            return 3;
        }
        // UP and DOWN stop at the first and last rows without wrapping, returning 0 there.
        if (key == 16 && focus > 0 || key == 17 && focus < rows.size() - 1) {
            focus += key == 16 ? -1 : 1;
            return 3;
        }
        return 0;
    }

    public final int handlePointerReleased(int x, int y) {
        Vector rows = rows();
        // Row tops follow the scroll left by the last paint, so hits match what was drawn.
        int rowY = itemY - scroll;
        for (int i = 0; i < rows.size(); i++) {
            int h = rowHeightOf(rows.elementAt(i));
            if (style == 1 && y >= rowY && y < rowY + h) {
                // A first tap focuses a row; a second tap on the focused row acts as OK.
                if (focus == i) {
                    return handleKey(11);
                }
                focus = i;
                return 3;
            }
            rowY += h;
        }
        return 0;
    }

    public final boolean paint(Graphics g, int offset, boolean selected) {
        Vector rows = rows();
        // Keep the focused row inside the box.
        int focusTop = 0;
        // Sums the heights above the focused row; e.g. rows of 20, 24 and 20 with focus 2 give 44.
        for (int i = 0; i < focus && i < rows.size(); i++) {
            focusTop += rowHeightOf(rows.elementAt(i));
        }
        int focusHeight = focus < rows.size() ? rowHeightOf(rows.elementAt(focus)) : 0;
        // Scrolls up to the focused row's top or down until its bottom meets the box bottom;
        // otherwise scroll stays.
        if (focusTop < scroll) {
            scroll = focusTop;
        } else if (focusTop + focusHeight > scroll + rowHeight) {
            scroll = focusTop + focusHeight - rowHeight;
        }
        // The clip is saved here and restored after the rows are clipped to the box.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(itemX, itemY + offset, itemWidth, rowHeight);
        int rowY = itemY + offset - scroll;
        boolean more = false;
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.elementAt(i);
            boolean focused = selected && style == 1 && i == focus;
            if (row instanceof ListItem) {
                ListItem item = (ListItem) row;
                item.setX(itemX + 8);
                item.setWidth(itemWidth - 12);
                // setY takes content coordinates, so offset is taken back out before item.paint
                // adds it again.
                item.setY(rowY - offset);
                more |= item.paint(g, offset, focused);
            } else {
                if (focused) {
                    g.setColor(SplashCanvas.colorAt(11));
                    g.fillRect(itemX, rowY, itemWidth, lineHeight + 4);
                }
                g.setFont(font);
                g.setColor(SplashCanvas.colorAt(18));
                // Title rows are the id Strings, so the id looks up both the open flag and the
                // title text.
                boolean isOpen = ((Boolean) open.get(row)).booleanValue();
                g.drawString((isOpen ? "- " : "+ ") + titles.get(row), itemX + 2, rowY + 2, Graphics.LEFT | Graphics.TOP);
            }
            rowY += rowHeightOf(row);
        }
        g.setClip(cx, cy, cw, ch);
        return more;
    }
}
