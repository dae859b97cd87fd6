/*
 * Shows a message as a title text block stacked over a body text block, both coloured by the
 * ownMessage flag. An empty body is replaced by a fixed placeholder. Key code 11 or a pointer
 * release inside the bounds fires event 135 with this item and returns 3. A press inside also
 * returns 3, and other input returns 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageTextItem extends Item {

    TextBlock body;
    TextBlock title;
    private boolean ownMessage;

    public ImageTextItem(Screen screen, int x, int y, int width, int height, String bodyText, boolean ownMessage, String titleText) {
        super(screen, x, y, width, height);
        this.ownMessage = ownMessage;
        if("".equals(bodyText)) {
        	bodyText = "[图片]";
        }
        // Both blocks get y 0 here; paint places them from itemY on every call.
        this.title = new TextBlock(screen, this.itemX + 5, 0, this.itemWidth-10, this.lineHeight, titleText, 2);
        this.body = new TextBlock(screen, this.itemX + 5, 0, this.itemWidth-10, this.lineHeight, bodyText, 1);
        this.title.setFocusable(false);
        this.body.setFocusable(false);
    }

    public final boolean isSelectable() {
        return true;
    }

    protected final int getOffset() {
        return 0;
    }

    public final int handleKey(int keycode) {
    	// 11 中键
    	int result = 0;
    	if (keycode == 11){
    		this.fireEvent(135, this);
    		result = 3;
    	}
        return result;
    }

    public final int handlePointerDrag(int x, int y) {
        return 0;
    }

    public final int handlePointerPressed(int x, int y) {
    	int result = 0;
    	// A press inside only claims the input; the event fires on release.
    	if (Resources.contains(x, y, this.itemX, this.itemY, this.itemWidth, this.getHeight())) {
            result = 3;
        }
        return result;
    }

    public final int handlePointerReleased(int x, int y) {
    	int result = 0;
        if (Resources.contains(x, y, this.itemX, this.itemY, this.itemWidth, this.getHeight())) {
        	this.fireEvent(135, this);
        	result = 3;
        }
        return result;
    }

    public final String getValue() {
        // Title and body joined by CRLF.
        return title.getText()+"\r\n"+body.getText();
    }

    public final String getContentText() {
        return body.getText();
    }

    public final int getHeight() {
        return body.getHeight()+title.getHeight();
    }

    public final boolean paint(Graphics graphics, int offset, boolean selected) {
    	title.setY(this.itemY);
    	// The body sits directly under the title's current height, matching getHeight.
    	body.setY(this.itemY+title.getHeight());
    	if(ownMessage) {
    		title.setColor(SplashCanvas.colorAt(18));
    		body.setColor(SplashCanvas.colorAt(18));
    	} else {
    		title.setColor(SplashCanvas.colorAt(34));
    		body.setColor(SplashCanvas.colorAt(34));
    	}
        if(selected) {
            graphics.setColor(SplashCanvas.colorAt(11));
            // The highlight is 2 px shorter than getHeight.
            graphics.fillRect(this.itemX, this.itemY+offset, this.itemWidth, this.getHeight()-2);
            graphics.setColor(SplashCanvas.colorAt(19));
            graphics.drawRect(this.itemX, this.itemY+offset, this.itemWidth, this.getHeight()-2);
        }

        boolean repaint = false;
        repaint |= title.paint(graphics, offset, selected);
        repaint |= body.paint(graphics, offset, selected);
        return repaint;
    }
}
