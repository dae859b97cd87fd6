package unnamed;

/**
 * A contact's details, as the reply to request 313 gives them.
 */
public final class FormPage extends BasePage {

    public FormPage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "好友资料");
        ContactInfo info = (ContactInfo) data;
        InfoPage.showLines(this, new String[] {"昵称：" + info.nickname, "手机号：" + info.mobileNo,
            "飞信号：" + info.accountNo, "地区：" + info.region});
        setRightLabel("返回");
    }

    protected final void onBack() {
        handleEvent(createPageEvent(7, null));
    }
}
