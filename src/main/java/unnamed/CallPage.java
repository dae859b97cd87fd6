package unnamed;

/**
 * Page type 104 that nothing opens: a title and the way back to the recent page.
 */
public final class CallPage extends BasePage {

    public CallPage(Screen context, int x, int y, int width, int height, Object data) {
        super(context, x, y, width, height, "通话");
        setRightLabel("返回");
    }

    protected final void onBack() {
        // Back opens page type 2 with no data, whatever page opened this one.
        handleEvent(createPageEvent(2, null));
    }
}
