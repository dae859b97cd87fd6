package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;

/**
 * The salutation of each member of a group SMS, one field each. The text, with {称呼} put in at
 * the caret, and the salutations go back to the chat page with message 60, and its editor opens
 * again.
 */
public final class AlertPage extends BasePage {

    private static final String MARK = "{称呼}";
    private final ChatPage page;
    private final Contact[] members;
    private final TextBox[] fields;
    private final StringBuffer text;
    private final int caret;
    private final int maxSize;

    /** data is {page, name: members, "/": caret, "聊天": text, "0": max size, ["好友姓名": uri -> salutation]}. */
    public AlertPage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "编辑群发称呼");
        Hashtable args = (Hashtable) data;
        page = (ChatPage) args.get("page");
        members = (Contact[]) args.get("name");
        text = (StringBuffer) args.get("聊天");
        caret = ((Integer) args.get("/")).intValue();
        maxSize = ((Integer) args.get("0")).intValue();
        Hashtable saved = (Hashtable) args.get("好友姓名");
        fields = new TextBox[members.length];
        for (int i = 0; i < members.length; i++) {
            // A saved salutation wins. Without one, the field starts with the member's name.
            String salutation = saved == null ? null : (String) saved.get(members[i].getUri());
            fields[i] = new TextBox(this, members[i].getName(), salutation == null ? members[i].getName() : salutation,
                    4, 0, contentWidth - 6, 0);
            addItem(fields[i]);
        }
        setLeftLabel("确定");
        setRightLabel("返回");
    }

    protected final void onConfirm() {
        Hashtable salutations = new Hashtable();
        for (int i = 0; i < members.length; i++) {
            salutations.put(members[i].getUri(), fields[i].getText());
        }
        // The mark goes in once, and only if it still fits: with maxSize 70, 67 chars plus the
        // 4-char mark is 71, so nothing is inserted.
        if (text.toString().indexOf(MARK) < 0 && text.length() + MARK.length() <= maxSize) {
            // caret must lie within 0..length of the text, or insert throws.
            text.insert(caret, MARK);
        }
        Message names = new Message(60);
        names.put("object", salutations);
        // Both messages are type 60. The chat page tells them apart by the object: a Hashtable
        // here, the text String in onBack.
        page.handleEvent(names);
        onBack();
    }

    /**
     * Also reached without confirming, so back always returns the text, changed or not.
     */
    protected final void onBack() {
        Message back = new Message(60);
        back.put("object", text.toString());
        page.handleEvent(back);
        Fetion.switchPage(page);
        // Message 47 goes to the page after it is shown again.
        page.handleEvent(new Message(47));
    }
}
