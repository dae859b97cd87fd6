/*
 * Builds a check-box ContactItem for each contact whose URI is not yet a member of the given
 * conversation. Confirming gathers the ticked contacts into an array and passes it to the chat
 * page in message 126, then switches back to that page. The chat page comes from the constructor
 * data and is the target of both confirm and back.
 */
package unnamed;

import cn.com.fetion.Fetion;

import java.util.Vector;

/**
 * The friends not yet in the chat, with check boxes. The ticked ones go back to the chat page with
 * message 126.
 */
public final class SmsListPage extends BasePage {

    private final ChatPage page;

    /** data is {title, chat page, conversation, cluster or "true"}. */
    public SmsListPage(Screen screen, int x, int y, int width, int height, Object data) {
        // data must be an Object[] with at least three entries, and entry 0 is cast to String for
        // the title.
        super(screen, x, y, width, height, (String) ((Object[]) data)[0]);
        page = (ChatPage) ((Object[]) data)[1];
        Conversation conversation = (Conversation) ((Object[]) data)[2];
        Record[] contacts = FetionContext.getFetionAgent().getRecords(0);
        for (int i = 0; contacts != null && i < contacts.length; i++) {
            Contact contact = (Contact) contacts[i];
            // Contacts already in the conversation are left out, so nobody is offered twice.
            if (conversation.getMember(contact.getUri()) == null) {
                ContactItem item = new ContactItem(this, 0, 0, contentWidth, 0, contact.getName(), null, 1);
                item.contact = contact;
                addItem(item);
            }
        }
        setLeftLabel("确定");
        setRightLabel("返回");
    }

    protected final void onConfirm() {
        Vector chosen = new Vector();
        // The constructor adds only ContactItems, so this cast holds for every item.
        for (int i = 0; i < size(); i++) {
            ContactItem item = (ContactItem) getItem(i);
            if (item.isSelected()) {
                chosen.addElement(item.contact);
            }
        }
        // With nothing ticked the array is empty and message 126 is still sent.
        Contact[] friends = new Contact[chosen.size()];
        chosen.copyInto(friends);
        Message invite = new Message(126);
        invite.put("target", friends);
        // The chat page gets the invitees before the switch back, so they are in place when it
        // shows again.
        page.handleEvent(invite);
        onBack();
    }

    protected final void onBack() {
        Fetion.switchPage(page);
    }
}
