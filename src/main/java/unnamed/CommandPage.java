/*
 * Shows fixed instructions for getting a new password by SMS and, on the back key, switches
 * straight back to the page passed in as data.
 */
package unnamed;

import cn.com.fetion.Fetion;

/**
 * How to reset the password, opened from the login page's link.
 */
public final class CommandPage extends BasePage {

    private final BasePage page;

    public CommandPage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "重置密码");
        // data must be a BasePage, or the cast throws.
        page = (BasePage) data;
        InfoPage.showLines(this, new String[] {"忘记密码时，用开通本服务的手机编辑短信“P”发送到服务号码，新密码会以短信发给您。",
            "收到新密码后，返回登录页面用新密码登录。"});
        setRightLabel("返回");
    }

    protected final void onBack() {
        Fetion.switchPage(page);
    }
}
