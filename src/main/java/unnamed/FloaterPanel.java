package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps the shown floaters, paints them over the page in the order shown, and gives the last one
 * every key and tap before the page gets any.
 */
public final class FloaterPanel extends Screen {

    public boolean menuShown;
    private final Vector floaters = new Vector();

    public FloaterPanel(Screen parent, int x, int y, int width, int height) {
        super(parent, x, y, width, height);
    }

    /** Shows floater on top; exclusive hides the others first. */
    public final void show(FloaterItem floater, boolean exclusive) {
        if (exclusive) {
            hideAll();
        }
        // Showing a floater that is already shown neither moves it to the top nor adds it twice.
        if (!floaters.contains(floater)) {
            floater.panel = this;
            floaters.addElement(floater);
        }
    }

    public final void hide(FloaterItem floater) {
        floaters.removeElement(floater);
    }

    public final void hideAll() {
        floaters.removeAllElements();
    }

    /** Drops the floaters that pages opened; the container's own dialogs stay. */
    public final void refresh() {
        // Walks backwards so that removals don't shift the indexes still to visit.
        for (int i = floaters.size() - 1; i >= 0; i--) {
            // Keeps only floaters whose owner is this panel's own parent.
            if (((FloaterItem) floaters.elementAt(i)).parent != parent) {
                floaters.removeElementAt(i);
            }
        }
    }

    public final int size() {
        return floaters.size();
    }

    public final FloaterItem getFloater(int index) {
        return (FloaterItem) floaters.elementAt(index);
    }

    /**
     * The last one shown is on top and is the only one given input.
     */
    private FloaterItem top() {
        return floaters.isEmpty() ? null : (FloaterItem) floaters.lastElement();
    }

    public final int handleKey(int key) {
        FloaterItem f = top();
        // With no floater, 0 leaves the event to the page. Otherwise key and release always add
        // flags 3, while press and drag add 1.
        return f == null ? 0 : f.handleKey(key) | 3;
    }

    public final int handlePointerPressed(int x, int y) {
        FloaterItem f = top();
        return f == null ? 0 : f.handlePointerPressed(x, y) | 1;
    }

    public final int handlePointerReleased(int x, int y) {
        FloaterItem f = top();
        return f == null ? 0 : f.handlePointerReleased(x, y) | 3;
    }

    public final int handlePointerDragged(int x, int y) {
        FloaterItem f = top();
        return f == null ? 0 : f.handlePointerDragged(x, y) | 1;
    }

    public final boolean paintPage(Graphics g, int inc, boolean requirePress) {
        boolean more = false;
        // Painted in the order shown, so later floaters cover earlier ones.
        for (int i = 0; i < floaters.size(); i++) {
            more |= ((FloaterItem) floaters.elementAt(i)).paint(g, inc, requirePress);
        }
        return more;
    }
}
