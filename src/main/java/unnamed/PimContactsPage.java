/*
 * Builds one row for each stored phone-book record and maps each row to its number. Choosing a row
 * sends page event 3 with that number and this page as page_no, and back returns to the page given
 * at construction.
 */
package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;

/**
 * The phone-book contacts found by the last scan. Choosing one opens add friend with its number.
 */
public final class PimContactsPage extends BasePage {

    private final BasePage page;
    /**
     * Keyed by the row item itself, so the object of a choice message finds its number.
     */
    private final Hashtable numbers = new Hashtable();

    /** data is the page to go back to. */
    public PimContactsPage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "手机通讯录");
        page = (BasePage) data;
        Record[] contacts = FetionContext.getFetionAgent().getRecords(6);
        // A null result from the agent leaves the list empty.
        for (int i = 0; contacts != null && i < contacts.length; i++) {
            PimContact contact = (PimContact) contacts[i];
            ListItem item = new ListItem(this, 4, 0, contact.getName() + " " + contact.number);
            numbers.put(item, contact.number);
            addItem(item);
        }
        setRightLabel("返回");
    }

    public final void handleEvent(Message message) {
        // Anything but a row choice goes to BasePage unchanged.
        if (message.type != 114) {
            super.handleEvent(message);
            return;
        }
        Hashtable friend = new Hashtable();
        friend.put("object", numbers.get(message.get("object")));
        friend.put("page_no", this);
        handleEvent(createPageEvent(3, friend));
    }

    protected final void onBack() {
        Fetion.switchPage(page);
    }
}
