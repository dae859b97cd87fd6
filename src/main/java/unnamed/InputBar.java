/*
 * Draws a bar of two rows: the text field on top and six equal button cells below. It tracks which
 * row has the focus and which button is picked. Keys and taps both end in activate, which fires
 * 114 for the field or EVENTS[selectedButton] for an enabled button. The owner sets the enabled
 * flags and SMS mode. These only change what is drawn, what can be reached and what fires.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The chat's input row: a text field above six buttons (emoticons, phrases, character emoticons,
 * group chat, SMS, timed SMS). OK on the field fires 114, on button i the event EVENTS[i].
 */
public final class InputBar extends Item {

    /**
     * Index i matches Labels.names[i], whose first character labels that cell.
     */
    private static final int[] EVENTS = {120, 121, 145, 122, 123, 142};

    public boolean buttonFocused;
    public int selectedButton;
    private final boolean[] enabled = {true, true, true, true, true, true};
    private boolean smsMode;

    public InputBar(Screen screen, int x, int y, int width, int height) {
        super(screen, x, y, width, height);
        // Each row is one text line plus 6 px; getHeight doubles this for the two rows.
        rowHeight = lineHeight + 6;
    }

    public final int getLeft() {
        return itemX;
    }

    public final int getTop() {
        return itemY;
    }

    public final int getHeight() {
        return rowHeight * 2;
    }

    public final boolean isTextFieldFocused() {
        return !buttonFocused;
    }

    public final void setButtonEnabled(int index, boolean on) {
        enabled[index] = on;
    }

    /** In SMS mode the empty field says that the text goes out as SMS. */
    public final void setSmsMode(boolean sms) {
        smsMode = sms;
    }

    public final boolean isSelectable() {
        return true;
    }

    /**
     * Walks from from by step (+1 or -1) and returns the first enabled index, or -1 past either
     * end; e.g. from 4 with step -1, with buttons 3 and 4 off, returns 2.
     */
    private int nextEnabled(int from, int step) {
        for (int i = from; i >= 0 && i < EVENTS.length; i += step) {
            if (enabled[i]) {
                return i;
            }
        }
        return -1;
    }

    private int activate() {
        if (!buttonFocused) {
            fireEvent(114, this);
        } else if (enabled[selectedButton]) {
            fireEvent(EVENTS[selectedButton], this);
        }
        // Reports input taken plus a repaint even when the chosen button is off and nothing fires.
        return 3;
    }

    public final int handleKey(int key) {
        if (key == 11) {
            return activate();
        }
        // Down from the field goes to the first enabled button; with all six off it returns 0.
        if (!buttonFocused && key == 17) {
            int first = nextEnabled(0, 1);
            if (first >= 0) {
                buttonFocused = true;
                selectedButton = first;
                return 3;
            }
        } else if (buttonFocused && key == 16) {
            buttonFocused = false;
            return 3;
        } else if (buttonFocused && (key == 14 || key == 15)) {
            int step = key == 14 ? -1 : 1;
            // A step past either end, or onto only disabled buttons, keeps the current button.
            int next = nextEnabled(selectedButton + step, step);
            if (next >= 0) {
                selectedButton = next;
            }
            return 3;
        }
        return 0;
    }

    public final int handlePointerReleased(int x, int y) {
        if (!Resources.contains(x, y, itemX, itemY, itemWidth, getHeight())) {
            return 0;
        }
        // A tap in the lower row picks a column: x offset times 6 over the width, capped at 5;
        // e.g. width 180 and x offset 100 give 600 / 180 = 3.
        buttonFocused = y >= itemY + rowHeight;
        if (buttonFocused) {
            selectedButton = Math.min(EVENTS.length - 1, (x - itemX) * EVENTS.length / itemWidth);
        }
        return activate();
    }

    public final boolean paint(Graphics g, int offset, boolean selected) {
        int top = itemY + offset;
        g.setFont(font);
        g.setColor(SplashCanvas.colorAt(selected && !buttonFocused ? 11 : 0));
        g.fillRect(itemX + 2, top + 2, itemWidth - 4, rowHeight - 4);
        g.setColor(SplashCanvas.colorAt(4));
        g.drawRect(itemX + 2, top + 2, itemWidth - 5, rowHeight - 5);
        if (smsMode) {
            g.setColor(SplashCanvas.colorAt(34));
            g.drawString(Labels.names[4], itemX + 5, top + 3, Graphics.LEFT | Graphics.TOP);
        }
        // Integer division can leave up to five pixels unused at the right edge.
        int cell = itemWidth / EVENTS.length;
        top += rowHeight;
        for (int i = 0; i < EVENTS.length; i++) {
            int bx = itemX + i * cell;
            if (selected && buttonFocused && i == selectedButton) {
                g.setColor(SplashCanvas.colorAt(11));
                g.fillRoundRect(bx + 1, top + 1, cell - 2, rowHeight - 2, 6, 6);
            }
            g.setColor(SplashCanvas.colorAt(4));
            g.drawRoundRect(bx + 1, top + 1, cell - 3, rowHeight - 3, 6, 6);
            // Each button shows the first character of its label, grey when it is off.
            g.setColor(enabled[i] ? SplashCanvas.colorAt(18) : 0x999999);
            g.drawString(Labels.names[i].substring(0, 1), bx + cell / 2, top + 3, Graphics.HCENTER | Graphics.TOP);
        }
        return false;
    }
}
