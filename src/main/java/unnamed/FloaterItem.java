package unnamed;

/**
 * Something shown over the page by the FloaterPanel: a dialog or a menu. Its parent is the owner
 * that gets its messages.
 */
public abstract class FloaterItem extends Screen {

    FloaterPanel panel;

    public FloaterItem(Screen owner, int x, int y, int width, int height) {
        super(owner, x, y, width, height);
    }

    /** Hides this floater and hands message, if any, to the owner's handleEvent. */
    protected final void close(Message message) {
        // Hides before handing the message on, so the owner's handler sees this floater gone and
        // may show another.
        if (panel != null) {
            panel.hide(this);
        }
        if (message != null) {
            parent.handleEvent(message);
        }
    }
}
