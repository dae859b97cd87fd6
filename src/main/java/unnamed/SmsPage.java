package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;

/**
 * The emoticons to pick from. The chosen one is put into the chat page's text at the caret, the
 * text goes back with message 60 and the chat page's editor opens again with it.
 */
public class SmsPage extends BasePage {

    private final ChatPage page;
    // The text being edited; null when the page was opened from the input bar.
    private StringBuffer text;
    private int caret;
    private int maxSize = Integer.MAX_VALUE;

    public SmsPage(Screen screen, int x, int y, int width, int height, Object data) {
        // Emoticon title and patterns by default.
        this(screen, x, y, width, height, data, Labels.names[0], PatternTable.patterns);
    }

    /** data is {page, ui, "/": caret, "聊天": text, "0": max size} or {null, page}. */
    SmsPage(Screen screen, int x, int y, int width, int height, Object data, String title, String[] choices) {
        super(screen, x, y, width, height, title);
        // A Hashtable comes from the editor with text and caret; otherwise only the chat page is
        // taken, from index 1.
        if (data instanceof Hashtable) {
            Hashtable args = (Hashtable) data;
            page = (ChatPage) args.get("page");
            text = (StringBuffer) args.get("聊天");
            if (text != null) {
                // Caret and max size are read only when a text is given, and both keys must then
                // be present.
                caret = ((Integer) args.get("/")).intValue();
                maxSize = ((Integer) args.get("0")).intValue();
            }
        } else {
            page = (ChatPage) ((Object[]) data)[1];
        }
        for (int i = 0; i < choices.length; i++) {
            addItem(new ListItem(this, 4, 0, choices[i]));
        }
        setRightLabel("返回");
    }

    public final void handleEvent(Message message) {
        if (message.type != 114) {
            super.handleEvent(message);
            return;
        }
        String choice = ((ListItem) message.get("object")).getText();
        // From the input bar the choice starts a new text, so onBack then sends it.
        if (text == null) {
            text = new StringBuffer();
        }
        // A choice that would pass the max size is dropped, but the page still goes back.
        if (text.length() + choice.length() <= maxSize) {
            // The caret must lie within 0..length, or insert throws.
            text.insert(caret, choice);
        }
        onBack();
    }

    protected final void onBack() {
        // With no text, nothing is sent and the editor is not reopened.
        if (text != null) {
            Message back = new Message(60);
            back.put("object", text.toString());
            page.handleEvent(back);
        }
        // Message 60 is handled before the switch and 47 after it, so the editor reopens on the
        // chat page with the new text.
        Fetion.switchPage(page);
        if (text != null) {
            page.handleEvent(new Message(47));
        }
    }
}
