/*
 * Reads the stored conversations, sorts them newest first and shows one row each, mapping rows
 * back to conversations. Subscriptions to types 5 and 0 make data changes rebuild the rows or
 * recount the friends. A row choice opens page event 8 with its conversation, the left soft key
 * sends message 27 with a waiting text, and the right one asks before leaving.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The recent conversations, newest first, with their unread counts. It also counts the user's
 * contacts for the container.
 */
public final class RecentPage extends BasePage {
    public boolean weatherHint;
    /**
     * friendCount is refreshed by countFriends and passed to the container.
     */
    public UserStats stats = new UserStats();
    /**
     * Row item to conversation; rebuilt together with the rows.
     */
    private final Hashtable conversations = new Hashtable();

    public RecentPage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, null);
        setLeftLabel("注销");
        setRightLabel("退出");
        subscribe(5);
        subscribe(0);
        showConversations();
        countFriends();
    }

    public final void updateLayout() {
        relayout();
    }

    /**
     * Synchronized so that two rebuilds on this page do not interleave their clearing and adding.
     */
    private synchronized void showConversations() {
        Record[] records = FetionContext.getFetionAgent().getRecords(5);
        Conversation[] sorted = new Conversation[records == null ? 0 : records.length];
        for (int i = 0; i < sorted.length; i++) {
            // insertion by time, newest first
            Conversation conversation = (Conversation) records[i];
            int j = i;
            // Strict less-than keeps equal times in record order; times 5, 9, 7 end as 9, 7, 5.
            for (; j > 0 && sorted[j - 1].time < conversation.time; j--) {
                sorted[j] = sorted[j - 1];
            }
            sorted[j] = conversation;
        }
        // Both the rows and the map are emptied first, so no old row stays mapped.
        clear();
        conversations.clear();
        for (int i = 0; i < sorted.length; i++) {
            int unread = sorted[i].getUnreadCount();
            // Three unread messages give "name (3)"; none gives the name alone.
            ListItem item = new ListItem(this, 2, 0, sorted[i].getName() + (unread > 0 ? " (" + unread + ")" : ""));
            item.setWidth(contentWidth);
            conversations.put(item, sorted[i]);
            addItem(item);
        }
        repaint();
    }

    private void countFriends() {
        Record[] contacts = FetionContext.getFetionAgent().getRecords(0);
        // A null result counts as zero friends.
        stats.friendCount = contacts == null ? 0 : contacts.length;
        ((FetionPageContainer) getScreen()).setAccountLevel(stats.friendCount);
    }

    public final void onDataChanged(Record record, int type, int change) {
        // Only the type matters here; the record and the kind of change are not used.
        if (type == 5) {
            showConversations();
        } else if (type == 0) {
            countFriends();
        }
    }

    public final void onDataChangedAll(Record[] records, int type, int change) {
        onDataChanged(null, type, change);
    }

    public final void handleMessage(Message message) {
        if (message.type == 114) {
            handleMessage(createPageEvent(8, conversations.get(message.get("object"))));
        } else {
            super.handleMessage(message);
        }
    }

    // Request 356 asks for people the user may know; with some found, they are shown.
    public final void onResponse(HttpRequest request) {
        // BasePage handles the response first; a page opens only for code 200 with at least one
        // contact.
        super.onResponse(request);
        Contact[] found = (Contact[]) request.getResult();
        if (request.getResponseCode() == 200 && found != null && found.length > 0) {
            handleMessage(createPageEvent(27, found));
        }
    }

    protected final void onConfirm() {
        Message logout = new Message(27);
        logout.put("suspending_msg", "正在注销，请稍候...");
        handleMessage(logout);
    }

    protected final void onBack() {
        handleMessage(wrapFloater(new Floater(this, 1, "确定", new Message(36), "取消", new Message(11),
                "确定要离开飞信？")));
    }
}
