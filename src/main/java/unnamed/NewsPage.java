/*
 * Fills one MessageList the size of the content area from the agent's stored conversations. It
 * adds every message of each conversation whose call id, as text, equals callId. On back it
 * switches straight to the chat page that opened it.
 */
package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;

/**
 * The stored messages of the conversation with one contact.
 */
public final class NewsPage extends BasePage {

    private final BasePage page;

    /** data is {object: name, page_no: chat page, user_id, uri, callId}. */
    public NewsPage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "历史记录");
        Hashtable args = (Hashtable) data;
        // page_no holds the chat page object itself, kept so onBack can return to it.
        page = (BasePage) args.get("page_no");
        MessageList list = new MessageList(this, 0, 0, width, contentHeight);
        Record[] conversations = FetionContext.getFetionAgent().getRecords(5);
        for (int i = 0; conversations != null && i < conversations.length; i++) {
            Conversation conversation = (Conversation) conversations[i];
            // args must hold callId; it is compared as text with the conversation's numeric call
            // id.
            if (args.get("callId").equals(String.valueOf(conversation.getCallId()))) {
                MessageRecord[] messages = conversation.getMessages();
                for (int j = 0; j < messages.length; j++) {
                    Contact sender = messages[j].getSender();
                    // A null sender is the user's own or a system message, so the stored sender
                    // name is used instead.
                    list.addMessage((String) messages[j].getContent(), messages[j].getSenderUri(),
                            sender != null ? sender.getName() : messages[j].getSenderName(),
                            Resources.formatTime(messages[j].getTime(), (byte) 6, true));
                }
            }
        }
        addItem(list);
        setRightLabel("返回");
    }

    protected final void onBack() {
        Fetion.switchPage(page);
    }
}
