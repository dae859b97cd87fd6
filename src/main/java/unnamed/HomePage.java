/*
 * Shows two buttons, each centred, and turns a press on either into messages. One-key login opens
 * page 28 and then sends login message 101 with network type 1. Password login opens page 17. Any
 * other message goes to BasePage.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The page under the banner before login: one-key login or login with a password.
 */
public final class HomePage extends BasePage {
    private ListItem oneKeyItem;
    private ListItem passwordItem;

    public HomePage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, null);
        oneKeyItem = new ListItem(this, 0, 10, "一键登录");
        passwordItem = new ListItem(this, 0, 0, "输入密码登录");
        // Four item margins above the second button set it apart from the first.
        passwordItem.setMarginTop(itemMargin << 2);
        // This is (width - buttonWidth) / 2, since minus binds tighter than the shift; e.g. width
        // 176 and a button of 80 give x 48.
        oneKeyItem.setX(width - oneKeyItem.getWidth() >> 1);
        passwordItem.setX(width - passwordItem.getWidth() >> 1);
        addItem(oneKeyItem);
        addItem(passwordItem);
        setRightLabel("退出");
    }

    public final void handleMessage(Message message) {
        if (message.type == 114 && message.get("object") == oneKeyItem) {
            // Only a login started from the progress page goes on to the recent page.
            handleMessage(createPageEvent(28, null));
            // The login message carries this Hashtable under the key object.
            Hashtable data = new Hashtable();
            data.put("nettype", Resources.toInteger(1));
            Message login = new Message(101);
            login.put("object", data);
            handleMessage(login);
        } else if (message.type == 114 && message.get("object") == passwordItem) {
            handleMessage(createPageEvent(17, null));
        } else {
            super.handleMessage(message);
        }
    }

    protected final void onBack() {
        handleMessage(new Message(18));
    }
}
