package unnamed;

/**
 * A page of text blocks, under the names its subclass calls.
 */
public abstract class Form extends BasePage {

    public Form(Screen context, int x, int y, int width, int height, String title) {
        super(context, x, y, width, height, title);
    }

    public final Form self() {
        return this;
    }

    /**
     * Only wraps createPageEvent, as dispatchCommand only passes a message to handleEvent.
     */
    public final Message buildCommand(int type, Object data) {
        return createPageEvent(type, data);
    }

    public final void dispatchCommand(Message message) {
        handleEvent(message);
    }
}
