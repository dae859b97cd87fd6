package unnamed;

/**
 * The logged-in user's own record: nickname and numbers.
 */
public final class InfoPage extends BasePage {

    public InfoPage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "个人资料");
        // data must be the user's UserInfo record.
        UserInfo user = (UserInfo) data;
        showLines(this, new String[] {"昵称：" + user.getNickname(), "手机号：" + user.getMobileNo(),
            "飞信号：" + user.getFetionNo()});
        setRightLabel("返回");
    }

    /** Adds one text block a line to page. */
    static void showLines(BasePage page, String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            // Blocks start 4 px in and stop 2 px short of the right edge.
            page.addItem(new TextBlock(page, 4, 0, page.contentWidth - 6, 0, lines[i], 0));
        }
    }

    protected final void onBack() {
        handleEvent(createPageEvent(2, null));
    }
}
