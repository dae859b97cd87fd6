/*
 * Lists five choice rows with a keyword box before the last one. A choice message is matched by
 * comparing its object with the held rows; each row starts a different page event or message, and
 * the right soft key asks before leaving.
 */
package unnamed;

/**
 * Ways to find people and groups: suggestions, who is online, add by number, the phone book and a
 * group search by keyword.
 */
public final class ServicesPage extends BasePage {
    private ListItem suggestedItem;
    private ListItem onlineItem;
    private ListItem addFriendItem;
    private ListItem phoneBookItem;
    private TextBox keywordField;
    private ListItem searchItem;

    public ServicesPage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, null);
        suggestedItem = add("可能认识的人");
        onlineItem = add("看看谁在线");
        addFriendItem = add("添加好友");
        phoneBookItem = add("手机通讯录");
        // Inset 5 px at each side of the page width.
        keywordField = new TextBox(this, "群关键字", "", 5, 0, width - 10, height);
        addItem(keywordField);
        searchItem = add("搜索群");
        setRightLabel("退出");
    }

    private ListItem add(String text) {
        ListItem item = new ListItem(this, 5, 0, text);
        item.setMarginTop(itemMargin);
        addItem(item);
        return item;
    }

    public final void handleMessage(Message message) {
        // Read before the type check; it is only compared for choice messages.
        Object item = message.get("object");
        if (message.type != 114) {
            super.handleMessage(message);
        } else if (item == suggestedItem) {
            handleMessage(createPageEvent(27, null));
        } else if (item == onlineItem) {
            handleMessage(createPageEvent(32, null));
        } else if (item == addFriendItem) {
            handleMessage(createPageEvent(3, null));
        } else if (item == phoneBookItem) {
            // The phone book is reached through message 53 instead of a page event.
            handleMessage(new Message(53));
        } else if (item == searchItem) {
            Message search = new Message(220);
            // The keyword text is sent as typed; it is not checked here, so it may be empty.
            search.put("keywords", keywordField.getText());
            search.put("suspending_msg", "正在搜索群，请稍候...");
            handleMessage(search);
        }
    }

    protected final void onBack() {
        // Confirm sends message 36 and cancel sends message 11.
        handleMessage(wrapFloater(new Floater(this, 1, "确定", new Message(36), "取消", new Message(11),
                "确定要离开飞信？")));
    }
}
