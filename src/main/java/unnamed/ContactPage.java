/*
 * Lists the user's contacts, each with a presence word, then the user's groups, narrowed to names
 * that contain a filter text. Each row is mapped to its record in a table, so when a row is picked
 * (Message 114) the page looks the record up and asks the agent for that contact's or group's
 * conversation to open as page event 8. The list is rebuilt in full on every change to contacts
 * (type 0) or groups (type 3); the constructor only subscribes, so the list stays empty until the
 * first change or refresh.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The user's contacts with their presence, then the user's groups. OK opens the chat with the
 * contact or group.
 */
public final class ContactPage extends BasePage {
    /**
     * Maps each row's ListItem to the Contact or Cluster it shows; cleared together with the rows
     * so stale rows never resolve.
     */
    private final Hashtable contacts = new Hashtable();

    public ContactPage(Screen context, int x, int y, int width, int height, Object data) {
        super(context, x, y, width, height, null);
        setRightLabel("退出");
        subscribe(0);
        subscribe(3);
    }

    public final void refresh() {
        // An empty filter keeps every record, since indexOf("") is 0 for any name.
        filterContacts("");
    }

    /** Shows only the contacts and groups whose name holds text. */
    public final synchronized void filterContacts(String text) {
        Record[] records = FetionContext.getFetionAgent().getRecords(0);
        Record[] groups = FetionContext.getFetionAgent().getRecords(3);
        clear();
        contacts.clear();
        for (int i = 0; records != null && i < records.length; i++) {
            Contact contact = (Contact) records[i];
            // The match is a case-sensitive substring test on the contact's name.
            if (contact.getName().indexOf(text) >= 0) {
                add(contact.getName() + " " + presence(contact.getPresence()), contact);
            }
        }
        for (int i = 0; groups != null && i < groups.length; i++) {
            Cluster group = (Cluster) groups[i];
            if (group.getName().indexOf(text) >= 0) {
                add(group.getName(), group);
            }
        }
        repaint();
    }

    private void add(String text, Record record) {
        ListItem item = new ListItem(this, 2, 0, text);
        item.setWidth(contentWidth);
        contacts.put(item, record);
        addItem(item);
    }

    /**
     * Only 400, 100, 600 and 0 have their own words; every other code, -1 included, reads as
     * offline.
     */
    private static String presence(int presence) {
        switch (presence) {
            case 400:
                return "在线";
            case 100:
                return "离开";
            case 600:
                return "忙碌";
            case 0:
                return "短信在线";
            default:
                return "离线";
        }
    }

    public final void updateLayout() {
        relayout();
    }

    public final void onDataChanged(Record record, int type, int change) {
        refresh();
    }

    public final void handleMessage(Message message) {
        if (message.type == 114) {
            // The message's object is the picked row, which the table turns back into its record.
            Object picked = contacts.get(message.get("object"));
            // A group opens its group conversation, anything else its contact's one-to-one chat;
            // either is created and saved when none exists yet.
            handleMessage(createPageEvent(8, picked instanceof Cluster ? FetionContext.getFetionAgent().getConversation((Cluster) picked)
                    : FetionContext.getFetionAgent().getConversation((Contact) picked)));
        } else {
            // Every other message goes to the base page unchanged.
            super.handleMessage(message);
        }
    }

    protected final void onBack() {
        handleMessage(wrapFloater(new Floater(this, 1, "确定", new Message(36), "取消", new Message(11),
                "确定要离开飞信？")));
    }
}
