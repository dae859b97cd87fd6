package unnamed;

import java.util.Hashtable;

/**
 * Forwards a text to a friend: choosing one opens the chat with that friend, which sends the text.
 */
public final class ActionPage extends BasePage {

    private final String text;
    private final Hashtable contacts = new Hashtable();

    /** data is the text to forward. */
    public ActionPage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "免费转发");
        text = (String) data;
        // getRecords may return null; the loop then adds no friends.
        Record[] friends = FetionContext.getFetionAgent().getRecords(0);
        for (int i = 0; friends != null && i < friends.length; i++) {
            ListItem item = new ListItem(this, 4, 0, ((Contact) friends[i]).getName());
            // The list item is the key, because message 114 names the chosen item in "object".
            contacts.put(item, friends[i]);
            addItem(item);
        }
        setRightLabel("返回");
    }

    public final void handleEvent(Message message) {
        // Every other message takes the base route.
        if (message.type != 114) {
            super.handleEvent(message);
            return;
        }
        // The chat page sends the request's automessage in its payload conversation.
        HttpRequest forward = new HttpRequest(316, null);
        forward.setPayload(FetionContext.getFetionAgent().getConversation((Contact) contacts.get(message.get("object"))));
        forward.put("automessage", text);
        // Opens page type 8 with the request as its data.
        handleEvent(createPageEvent(8, forward));
    }

    protected final void onBack() {
        // Back opens page type 25 with no data.
        handleEvent(createPageEvent(25, null));
    }
}
