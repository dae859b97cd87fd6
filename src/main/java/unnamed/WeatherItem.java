package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of the weather tab's list: a forecast line (level 1) or a service channel (level 0),
 * which toggles showing its address below its name.
 */
public final class WeatherItem extends ListItem {

    public int level;
    private final String url;
    private boolean expanded;

    public WeatherItem(String text, String url, String group, int level) {
        super(null, 0, 0, text);
        this.url = url;
        this.group = group;
        this.level = level;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void toggle() {
        expanded = !expanded;
    }

    public final int getHeight() {
        // An expanded row is one line taller, for the address.
        return super.getHeight() + (expanded ? lineHeight : 0);
    }

    public final boolean paint(Graphics g, int offset, boolean selected) {
        super.paint(g, offset, selected);
        if (expanded) {
            g.setColor(SplashCanvas.colorAt(34));
            // Drawn below the row at an 8-pixel indent; a null address draws an empty string.
            g.drawString(Resources.truncate(itemWidth - 16, font, url == null ? "" : url), itemX + 8,
                    itemY + offset + rowHeight, Graphics.LEFT | Graphics.TOP);
        }
        return false;
    }
}
