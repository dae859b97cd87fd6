/*
 * Puts one line of progress text a third of the way down the page.
 */
package unnamed;

/**
 * Shown while a login is in progress.
 */
public final class ProfilePage extends BasePage {

    public ProfilePage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, "登录");
        TextBlock progress = new TextBlock(this, 0, height / 3, width, 0, "正在登录...", 0);
        // Shift binds after subtraction: width 240 and text 100 give 70.
        progress.setOffsetX(width - progress.getTextWidth() >> 1);
        addItem(progress);
    }
}
