package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The five tabs of the main pages: 0 contacts, 1 recent, 2 services, 3 phone book, 4 weather.
 * LEFT and RIGHT or a tap change the selection; the handlers then return bit 0 set.
 */
public final class TabBar extends Screen {

    private static final String[] LABELS = {"好友", "最近", "服务", "通讯录", "天气"};

    public int selectedIndex;

    public TabBar(Screen parent, int x, int y, int width) {
        super(parent, x, y, width, 0);
        relayout();
    }

    public final void relayout() {
        // One text line plus 6 pixels: the highlight starts 2 below the top, the label 3.
        height = fontHeight + 6;
    }

    public final void selectTab(int index) {
        selectedIndex = index;
    }

    public final int handleKey(int key) {
        if (key == 14 || key == 15) {
            // 14 moves left and 15 right, both wrapping; adding length - 1 avoids a negative
            // remainder, so from 0 left gives 4.
            selectTab((selectedIndex + (key == 14 ? LABELS.length - 1 : 1)) % LABELS.length);
            return 3;
        }
        return 0;
    }

    /** y is relative to the bar's top. */
    public final int handlePointerReleased(int px, int py) {
        if (Resources.contains(px, py, x, 0, width, height)) {
            // The tab is the tap's share of the width; with width 240, px - x = 100 gives 100 * 5
            // / 240 = 2.
            selectTab((px - x) * LABELS.length / width);
            return 3;
        }
        return 0;
    }

    public final boolean paintPage(Graphics g, int inc, boolean requirePress) {
        // Integer division can leave up to 4 pixels unused on the right.
        int w = width / LABELS.length;
        g.setFont(font);
        for (int i = 0; i < LABELS.length; i++) {
            int tx = x + i * w;
            if (i == selectedIndex) {
                g.setColor(SplashCanvas.colorAt(0));
                g.fillRect(tx, y + 2, w, height - 2);
            }
            g.setColor(SplashCanvas.colorAt(i == selectedIndex ? 18 : 19));
            g.drawString(Resources.truncate(w - 2, font, LABELS[i]), tx + w / 2, y + 3, Graphics.HCENTER | Graphics.TOP);
        }
        // Never returns true, as the bar has no animation.
        return false;
    }
}
