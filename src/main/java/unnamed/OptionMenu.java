/*
 * Keeps the option labels in a list, the selected index and the index of the top visible row, and
 * moves the window whenever the selection leaves it. Keys and taps change the selection or close
 * the menu through close, and painting draws only the rows that fit the height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A soft-key menu of text options. UP and DOWN move the selection (scrolling when there are more
 * options than rows); OK or the left soft key hides it and sends 102 {object: menu} to its page,
 * the right soft key only hides it. A width of 0 fits the longest option.
 */
public final class OptionMenu extends FloaterItem {

    /**
     * Labels in the order added; selected and first both index into this list.
     */
    private final Vector options = new Vector();
    private final boolean fitWidth;
    private int selected;
    /**
     * Index of the option in the top row.
     */
    private int first;

    public OptionMenu(BasePage owner, int x, int y, int width, int height) {
        super(owner, x, y, width, height);
        fitWidth = width == 0;
        layout();
    }

    /** The height of n option rows. */
    public static int getLineHeight(int n) {
        // Each row is the font height plus 4 px, the same step that rows, taps and painting use; 3
        // rows at a 16 px font give 60.
        return n * (fontHeight + 4);
    }

    /** Adds an option; a selected one becomes the selection. */
    public final void addItem(String label, boolean select) {
        options.addElement(label);
        if (select) {
            selected = options.size() - 1;
        }
        layout();
    }

    public final void addOption(String label, boolean select) {
        addItem(label, select);
    }

    public final void clear() {
        options.removeAllElements();
        selected = first = 0;
    }

    public final void clearOptions() {
        clear();
    }

    public final String getSelectedText() {
        return options.isEmpty() ? null : (String) options.elementAt(selected);
    }

    public final String getSelectedLabel() {
        return getSelectedText();
    }

    public final void setTop(int top) {
        setY(top);
    }

    public final void layout() {
        if (fitWidth) {
            // At least 60 px, otherwise the widest label plus 20, so a 100 px label gives 120.
            int w = 60;
            for (int i = 0; i < options.size(); i++) {
                w = Math.max(w, font.stringWidth((String) options.elementAt(i)) + 20);
            }
            width = w;
        }
    }

    private int rows() {
        // At least one row, even when the height is smaller than a row.
        return Math.max(1, height / (fontHeight + 4));
    }

    private void select(int index) {
        selected = index;
        // With 3 rows and first at 0, selecting 4 sets first to 2, so rows 2 to 4 show.
        if (selected < first) {
            first = selected;
        } else if (selected >= first + rows()) {
            first = selected - rows() + 1;
        }
    }

    public final int handleKey(int key) {
        int n = options.size();
        if ((key == 16 || key == 17) && n > 0) {
            // Adding n - 1 steps back with wrap-around: with 5 options, key 16 from 0 gives (0 +
            // 4) % 5 = 4.
            select((selected + (key == 16 ? n - 1 : 1)) % n);
        } else if (key == 11 || key == 12) {
            Message m = new Message(102);
            m.put("object", this);
            close(m);
        } else if (key == 13) {
            close(null);
        }
        // 3 sets both bits, so any key, even one not used here, counts as taken and asks for a
        // repaint.
        return 3;
    }

    public final int handlePointerReleased(int px, int py) {
        // Row under the tap after the 2 px inset used by painting; a tap inside the menu but below
        // the last option closes it, as a tap outside does.
        int row = (py - y - 2) / (fontHeight + 4);
        if (Resources.contains(px, py, x, y, width, height) && first + row < options.size()) {
            select(first + row);
            return handleKey(11);
        }
        close(null);
        return 3;
    }

    public final boolean paintPage(Graphics g, int inc, boolean requirePress) {
        int rowH = fontHeight + 4;
        g.setFont(font);
        g.setColor(SplashCanvas.colorAt(0));
        g.fillRect(x, y, width, height);
        g.setColor(SplashCanvas.colorAt(5));
        g.drawRect(x, y, width - 1, height - 1);
        for (int i = first; i < options.size() && i < first + rows(); i++) {
            int ry = y + 2 + (i - first) * rowH;
            if (i == selected) {
                g.setColor(SplashCanvas.colorAt(11));
                g.fillRect(x + 2, ry, width - 4, rowH);
            }
            g.setColor(SplashCanvas.colorAt(18));
            g.drawString((String) options.elementAt(i), x + 8, ry + 2, Graphics.LEFT | Graphics.TOP);
        }
        // The menu does not ask to be painted again.
        return false;
    }
}
