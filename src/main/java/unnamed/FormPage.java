/*
 * Shows a contact's nickname, mobile number, account number and region as lines, read from the
 * ContactInfo passed as data.
 */
package unnamed;

import cn.com.fetion.Fetion;

/**
 * A contact's details, as the reply to request 313 gives them.
 */
public final class FormPage extends BasePage {

    private final ContactInfo info;

    public FormPage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "好友资料");
        info = (ContactInfo) data;
        InfoPage.showLines(this, new String[] {"昵称：" + info.nickname, "手机号：" + info.mobileNo,
            "飞信号：" + info.accountNo, "地区：" + info.region});
        setRightLabel("返回");
    }

    /**
     * Returns to info.page when it is a BasePage. Otherwise, also when it is null, it sends page
     * event 7.
     */
    protected final void onBack() {
        if (info.page instanceof BasePage) {
            Fetion.switchPage((BasePage) info.page);
        } else {
            handleEvent(createPageEvent(7, null));
        }
    }
}
