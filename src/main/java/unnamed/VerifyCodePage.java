/*
 * Shows one field for the code. OK dispatches page event 28, then login message 201 carrying the
 * code, and adds "-1" as its object when the hidden-login config entry is "true". Back dispatches
 * page event 17.
 */
package unnamed;

/**
 * Asks for the verification code the server wants before it lets the login through.
 */
public final class VerifyCodePage extends BasePage {
    private TextBox codeField;

    public VerifyCodePage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, "验证码");
        codeField = new TextBox(this, "请输入验证码", "", 5, 5, width - 10, height);
        addItem(codeField);
        setLeftLabel("确定");
        setRightLabel("返回");
    }

    protected final void onConfirm() {
        // Event 28 is dispatched before the login message.
        handleMessage(createPageEvent(28, null));
        Message login = new Message(201);
        login.put("target", codeField.getText());
        ConfigEntry hidden = (ConfigEntry) FetionContext.getFetionAgent().getConfig(ResourceKeys.HIDDEN_LOGIN, 10);
        if (hidden != null && "true".equals(hidden.getValue())) {
            login.put("object", String.valueOf(-1));
        }
        handleMessage(login);
    }

    protected final void onBack() {
        handleMessage(createPageEvent(17, null));
    }
}
