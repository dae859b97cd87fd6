package unnamed;

import cn.com.fetion.Fetion;

/**
 * A timed SMS to the chat's members: the time and the text, sent with request 231. The container
 * tells when the server refuses it.
 */
public final class RingPage extends BasePage {

    private final ChatPage page;
    private final Contact[] members;
    private final TextBox timeField;
    private final TextBox textField;

    /** data is {title, chat page, members}. */
    public RingPage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, (String) ((Object[]) data)[0]);
        page = (ChatPage) ((Object[]) data)[1];
        members = (Contact[]) ((Object[]) data)[2];
        // An hour from now, as yyyy-MM-dd HH:mm:ss.
        timeField = new TextBox(this, "发送时间", Resources.formatTime(System.currentTimeMillis() + 3600000L, (byte) 6, false),
                4, 0, contentWidth - 6, 0);
        textField = new TextBox(this, "短信内容", "", 4, 0, contentWidth - 6, 0);
        addItem(timeField);
        addItem(textField);
        setLeftLabel("发送");
        setRightLabel("返回");
    }

    protected final void onConfirm() {
        if (Resources.isEmpty(textField.getText())) {
            showNotice("短信内容不能为空！", 0);
            return;
        }
        // The screen gets the reply. This page is left right after sending, without waiting for
        // it.
        HttpRequest request = new HttpRequest(231, (RequestListener) getScreen());
        request.put("receivers", members);
        request.put("send_time", timeField.getText());
        request.put("msg_content", textField.getText());
        FetionContext.getFetionAgent().send(request);
        onBack();
    }

    protected final void onBack() {
        Fetion.switchPage(page);
    }
}
