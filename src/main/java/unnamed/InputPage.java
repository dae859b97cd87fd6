package unnamed;

/**
 * Page types 12 and 13 that nothing opens: a title and the way back to the recent page.
 */
public final class InputPage extends BasePage {

    /**
     * Both page types look the same.
     */
    public InputPage(Screen context, int x, int y, int width, int height, boolean variant) {
        super(context, x, y, width, height, "输入");
        setRightLabel("返回");
    }

    protected final void onBack() {
        // Back raises page event 2 through handleEvent, which leads to the recent page.
        handleEvent(createPageEvent(2, null));
    }
}
