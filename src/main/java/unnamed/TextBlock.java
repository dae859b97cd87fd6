/*
 * Keeps the text and splits it into lines, cached in lines for the current width. The height is
 * the line count times lineHeight. getLines rebuilds the cache after setText or setOffsetX clears
 * it or when itemWidth changes, and both paint and getHeight go through it. paint either draws
 * every line or, for a started, overflowing single line that is selected, one clipped line shifted
 * a little further each time; it then returns true so the caller paints again. Only tagged blocks
 * take focus, and key 11 or a tap makes them fire 105.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the item's width: Chinese breaks at any character, Latin words at spaces, '\n'
 * always. Style 2 is bold; style 3 keeps one line, which after startScroll scrolls while focused
 * when it is too long. A tagged block fires 105 when activated.
 */
public final class TextBlock extends Item {

    private String text;
    private final int style;
    /**
     * -1 means colour 18 of the palette is used.
     */
    private int color = -1;
    private String tag;
    private boolean focusable = true;
    private int offsetX;
    /**
     * -1 means not scrolling; 0 or more is the number of pixels the line is shifted left.
     */
    private int scrollX = -1;
    private String[] lines;
    /**
     * The itemWidth the cached lines were wrapped at.
     */
    private int wrapWidth;

    public TextBlock(Screen screen, int x, int y, int width, int height, String text, int style) {
        super(screen, x, y, width, height);
        this.style = style;
        // Switches to the bold face at the same size and remeasures lineHeight so the rows fit the
        // taller glyphs.
        if (style == 2) {
            font = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
            lineHeight = font.getHeight();
        }
        setText(text);
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text == null ? "" : text;
        lines = null;
        // New text stops any scrolling, so startScroll is needed again.
        scrollX = -1;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        // The offset narrows the wrap width, so the lines must be wrapped again.
        lines = null;
    }

    public final int getTextWidth() {
        return font.stringWidth(text);
    }

    public final boolean isOverflowing() {
        // For example, with offsetX 10, a text 120 px wide and itemWidth 120, 130 > 120 means the
        // text overflows.
        return style == 3 && offsetX + getTextWidth() > itemWidth;
    }

    public final void startScroll() {
        scrollX = 0;
    }

    public final boolean isSelectable() {
        return focusable && tag != null;
    }

    public final int getHeight() {
        return getLines().length * lineHeight;
    }

    public final int handleKey(int key) {
        if (key == 11 && tag != null) {
            fireEvent(105, this);
            return 3;
        }
        return 0;
    }

    public final int handlePointerReleased(int x, int y) {
        if (tag != null && Resources.contains(x, y, itemX, itemY, itemWidth, getHeight())) {
            fireEvent(105, this);
            return 3;
        }
        return 0;
    }

    private String[] getLines() {
        // The lines are also rewrapped when the item's width has changed since they were cached.
        if (lines == null || wrapWidth != itemWidth) {
            wrapWidth = itemWidth;
            Vector wrapped = new Vector();
            if (style == 3) {
                wrapped.addElement(text);
            } else {
                int start = 0;
                // Each paragraph gives at least one line, so a trailing '\n' leaves an empty line.
                while (start <= text.length()) {
                    int end = text.indexOf('\n', start);
                    if (end < 0) {
                        end = text.length();
                    }
                    // The lines are drawn from itemX + offsetX, so only itemWidth - offsetX is
                    // available to them.
                    wrap(text.substring(start, end), itemWidth - offsetX, wrapped);
                    start = end + 1;
                }
            }
            lines = new String[wrapped.size()];
            wrapped.copyInto(lines);
        }
        return lines;
    }

    /**
     * Grows each line while one more character still fits, but always takes at least one
     * character, so the loop advances even when a single character is too wide. If the break falls
     * between two Latin characters, it moves back to just after the last space in the line, if
     * there is one. The next line then skips leading spaces. For example, when "hello wor" fits
     * but "hello worl" does not, end is 9, the space at 5 gives the line "hello " and the next
     * line "world". An empty paragraph still adds one "" line.
     */
    private void wrap(String paragraph, int width, Vector out) {
        int start = 0;
        do {
            int end = start + 1;
            while (end < paragraph.length() && font.substringWidth(paragraph, start, end + 1 - start) <= width) {
                end++;
            }
            if (end < paragraph.length() && isLatin(paragraph.charAt(end)) && isLatin(paragraph.charAt(end - 1))) {
                int space = paragraph.lastIndexOf(' ', end - 1);
                if (space > start) {
                    end = space + 1;
                }
            }
            out.addElement(paragraph.substring(start, Math.min(end, paragraph.length())));
            start = end;
            while (start < paragraph.length() && paragraph.charAt(start) == ' ') {
                start++;
            }
        } while (start < paragraph.length());
    }

    private static boolean isLatin(char c) {
        // Printable ASCII above space counts as Latin; Chinese characters do not, so they may
        // break anywhere.
        return c > ' ' && c < 128;
    }

    public final boolean paint(Graphics g, int offset, boolean selected) {
        String[] all = getLines();
        int top = itemY + offset;
        if (selected && tag != null) {
            g.setColor(SplashCanvas.colorAt(11));
            g.fillRect(itemX, top, itemWidth, getHeight());
        }
        g.setFont(font);
        g.setColor(color == -1 ? SplashCanvas.colorAt(18) : color);
        int x = itemX + offsetX;
        boolean more = false;
        // Losing the selection resets scrolling, so the line starts from the left again.
        if (!selected) {
            scrollX = -1;
        }
        if (scrollX >= 0 && isOverflowing()) {
            // A long single line moves left two pixels a paint, then starts over.
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            // clipRect intersects with the current clip, and the saved clip is restored right
            // after, so only this row is limited.
            g.clipRect(itemX, top, itemWidth, lineHeight);
            g.drawString(text, x - scrollX, top, Graphics.LEFT | Graphics.TOP);
            g.setClip(cx, cy, cw, ch);
            // For a text 150 px wide, scrollX goes 0, 2, and so on up to 150, then 152 > 150 sends
            // it back to 0.
            scrollX = scrollX + 2 > getTextWidth() ? 0 : scrollX + 2;
            more = true;
        } else {
            for (int i = 0; i < all.length; i++) {
                g.drawString(all[i], x, top + i * lineHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Restores the screen's font, or Fonts.content without a screen, so items painted later do
        // not inherit the bold face.
        g.setFont(screen != null ? screen.font : Fonts.content);
        return more;
    }
}
