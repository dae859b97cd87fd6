/*
 * Holds the value and a caret position, and paints the label, a framed value (shown as stars for
 * password input) and a caret line when selected. Editing builds an LCDUI TextBox from the label,
 * text, maxLength and inputType, makes this object its command listener and shows it through the
 * page. commandAction copies the result back on OK and then either opens nextField's editor or
 * returns to the page with showDisplayable(null). Fields linked by setNextField are therefore
 * edited one after another. Key 11 starts editing; read-only fields get no frame, caret or editor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * A labelled value. Unless read-only (mode 1), OK or a tap edits it in the phone's own text box
 * with the field's input type and length; accepting it moves on to the next field, if any.
 */
public final class TextBox extends Item implements CommandListener {

    private final BasePage page;
    private final String label;
    private final boolean readOnly;
    private String text;
    private int inputType = TextField.ANY;
    private int maxLength = 256;
    private TextBox nextField;
    private int cursorX;
    /**
     * A new editor is built for each edit, and commandAction reads the result from it.
     */
    private javax.microedition.lcdui.TextBox editor;
    /**
     * Kept as a field so commandAction can tell OK apart by identity from the Back command created
     * on each edit.
     */
    private final Command okCommand = new Command("确定", Command.OK, 1);

    public TextBox(BasePage page, String label, String text, int x, int y, int width, int height) {
        this(page, label, text, x, y, width, height, 0);
    }

    public TextBox(BasePage page, String label, String text, int x, int y, int width, int height, int mode) {
        super(page, x, y, width, height);
        this.page = page;
        this.label = label;
        this.readOnly = mode == 1;
        setText(text);
        // The row is the label line, the value line and 6 px for the frame. For example, with
        // lineHeight 16 this gives 38 with a label and 22 without.
        rowHeight = (label.length() > 0 ? lineHeight : 0) + lineHeight + 6;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text == null ? "" : text;
        // The caret is placed after the last character.
        cursorX = this.text.length();
    }

    public final void setInputType(Integer type) {
        inputType = type.intValue();
    }

    public final void setMaxLength(int length) {
        maxLength = length;
    }

    public final void setNextField(TextBox next) {
        nextField = next;
    }

    /** The caret's place, in characters. */
    public final int getCursorX() {
        return cursorX;
    }

    public final void setCursorX(int x) {
        // Clamped to the text. For example, with "abc", 9 gives 3 and -1 gives 0.
        cursorX = Math.max(0, Math.min(x, text.length()));
    }

    public final void selectAll() {
        cursorX = text.length();
    }

    public final boolean isSelectable() {
        return !readOnly;
    }

    private void edit() {
        // The text must fit maxLength and inputType, or the LCDUI constructor throws
        // IllegalArgumentException.
        editor = new javax.microedition.lcdui.TextBox(label, text, maxLength, inputType);
        editor.addCommand(okCommand);
        editor.addCommand(new Command("返回", Command.BACK, 1));
        editor.setCommandListener(this);
        page.showDisplayable(editor);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // OK replaces the text and puts the caret at the end, while Back leaves the text as it
            // was.
            setText(editor.getString());
            if (nextField != null) {
                // The next field is focused and its editor shown straight away, so the page's own
                // display does not come back between fields.
                page.focusItem(nextField);
                nextField.edit();
                return;
            }
        }
        page.showDisplayable(null);
    }

    public final int handleKey(int key) {
        if (key == 11 && !readOnly) {
            edit();
            return 3;
        }
        return 0;
    }

    public final boolean paint(Graphics g, int offset, boolean selected) {
        int top = itemY + offset;
        g.setFont(font);
        if (label.length() > 0) {
            g.setColor(SplashCanvas.colorAt(18));
            g.drawString(label, itemX, top, Graphics.LEFT | Graphics.TOP);
            top += lineHeight;
        }
        String shown = text;
        // PASSWORD is a modifier flag, so its bit is tested rather than the whole value compared.
        if ((inputType & TextField.PASSWORD) != 0) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        if (!readOnly) {
            g.setColor(SplashCanvas.colorAt(selected ? 11 : 0));
            g.fillRect(itemX, top + 1, itemWidth, lineHeight + 4);
            g.setColor(SplashCanvas.colorAt(4));
            g.drawRect(itemX, top + 1, itemWidth - 1, lineHeight + 3);
        }
        g.setColor(SplashCanvas.colorAt(18));
        g.drawString(Resources.truncate(itemWidth - 6, font, shown), itemX + 3, top + 3, Graphics.LEFT | Graphics.TOP);
        if (selected && !readOnly) {
            // The width is measured on the shown string, so with a password the caret sits after
            // the matching star.
            int caret = itemX + 3 + font.substringWidth(shown, 0, Math.min(cursorX, shown.length()));
            g.drawLine(caret, top + 3, caret, top + 2 + lineHeight);
        }
        return false;
    }
}
