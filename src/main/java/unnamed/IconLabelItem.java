/*
 * Draws one selectable row with an optional icon and a label, and hands every key and pointer
 * event to an owner Screen. The row height is shared with the Container: construction with an icon
 * and every paint call adjustHeight, which reads and rewrites the container's minimum height. When
 * selected, paint frames and bevels the row, shows the full label, then paints the owner below it
 * shifted by the container's scroll offset. When unselected, the label may be shortened or hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class IconLabelItem extends Item {

    Screen owner;
    private Image icon;
    private String label;
    private int iconWidth;
    private int iconHeight;
    private int iconType;
    int padding;
    private final Container container;

    private IconLabelItem(Container container, Screen screen,
                          Screen owner, 
                          int x, int y, int width, int height,
                          String label,
                          Image icon, int iconType, int iconWidth, int iconHeight,
                          byte unused) {
        super(screen, x, y, width, height);
        this.container = container;
        this.owner = owner;
        this.label = label;
        this.iconType = iconType;
        if(icon != null) {
            this.icon = icon;
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
            // The row height starts at the icon height; without an icon it keeps its inherited
            // value.
            this.rowHeight = this.iconHeight;
            adjustHeight();
        }

    }

    private void adjustHeight() {
        // Keeps rowHeight only if it is above the container minimum, else takes the container
        // default, then stores the result as the new minimum; rowHeight 16, minimum 20, default 18
        // gives 18 and minimum 18.
        this.rowHeight = this.rowHeight > Container.getMinHeight(this.container) ? this.rowHeight : Container.getDefaultHeight(this.container);
        Container.setMinHeight(this.container, this.rowHeight);
    }

    private String getDisplayText(boolean selected) {
        // Without an icon (type -1), a label under two chars shows whole, otherwise it shows in
        // full when selected and as its first two chars when not ("Friends" becomes "Fr"). With an
        // icon, the label shows only when selected.
        return this.iconType == -1?(this.label.length() < 2?this.label:(selected?this.label:this.label.substring(0, 2))):(selected?this.label:"");
    }

    public final boolean isSelectable() {
        return true;
    }

    protected final int getOffset() {
        return 0;
    }

    public final int handleKey(int keycode) {
        return this.owner.handleKey(keycode);
    }

    public final int handlePointerDrag(int x, int y) {
        return this.owner.handlePointerDrag(x, y);
    }

    public final int handlePointerPressed(int x, int y) {
        return this.owner.handlePointerPressed(x, y);
    }

    public final int handlePointerReleased(int x, int y) {
        return this.owner.handlePointerReleased(x, y);
    }

    public final boolean paint(Graphics graphics, int offset, boolean selected) {
        // The clip is saved so the frame's clipRect and the text clip can be undone before
        // returning.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        this.adjustHeight();
        if(selected) {
            graphics.setColor(SplashCanvas.colorAt(5));
            // Selection draws an underline across the item width, a border, and a bevel clipped to
            // the width from getItemWidth.
            graphics.drawLine(0, offset+this.rowHeight, this.itemWidth, offset+this.rowHeight);
            graphics.drawRect(this.itemX, offset, this.getItemWidth(selected), this.rowHeight-1);
            graphics.clipRect(this.itemX, offset, this.getItemWidth(selected), this.rowHeight);
            Resources.drawBevel(graphics, this.itemX + 1, offset + 1, this.getItemWidth(selected) - 1, this.rowHeight - 1, SplashCanvas.colorAt(7), SplashCanvas.colorAt(6));
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        String text = this.getDisplayText(selected);
        boolean repaint = false;
        if (iconType!=-1) {
        	if(text != null) {
        		// The icon is drawn at the padding offset and given 16 px less than the item
        		// width.
        		Resources.drawIcon(graphics, this.icon, this.itemX+this.padding, offset, this.itemWidth-4-4-8, this.iconHeight, this.iconType);
        		graphics.setColor(SplashCanvas.colorAt(18));
        		graphics.clipRect(this.itemX+this.iconWidth + this.padding, offset, this.getContentWidth(selected), this.rowHeight);
        		// Text starts right of the icon and is centred vertically: rowHeight 20 and
        		// lineHeight 14 give offset+3.
        		graphics.drawString(text, this.itemX+this.iconWidth + this.padding, offset+(this.rowHeight-this.lineHeight>>1), 0);
        	}
        } else {
        	if(text != null) {
        		graphics.setColor(SplashCanvas.colorAt(18));
                graphics.clipRect(this.itemX + this.padding, offset, this.getItemWidth(selected), this.rowHeight);
                graphics.drawString(text, this.itemX + this.padding, offset+(this.rowHeight-this.lineHeight>>1), 0);
        	}
        }


        if(selected) {
            // Only the selected row paints its owner, at this row's offset plus the container's
            // scroll offset, and returns the owner's repaint request.
            repaint |= this.owner.paint(graphics, offset + Container.getScrollOffset(this.container), selected);
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return repaint;
    }

    int getContentWidth(boolean selected) {
        // Label pixel width plus icon width; with an icon and no selection the label is empty, so
        // only the icon width counts.
        return this.font.stringWidth(this.getDisplayText(selected)) + this.iconWidth;
    }

    int getItemWidth(boolean selected) {
        // Adds padding on both sides: text 30, icon 16 and padding 4 give 54.
        return this.getContentWidth(selected) + (this.padding << 1);
    }

    IconLabelItem(Container container, Screen screen, Screen owner, int x, int y, int width, int height, String label, Image icon, int iconType, int iconWidth, int iconHeight) {
        this(container, screen,  owner, x, y, width, height, label, icon, iconType, iconWidth, iconHeight, (byte)0);
    }
}
