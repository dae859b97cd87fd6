package unnamed;

/**
 * Page type 11 that nothing opens: a title and the way back to the recent page.
 */
public final class DetailPage extends BasePage {

    /**
     * The data argument is not used.
     */
    public DetailPage(Screen context, int x, int y, int width, int height, Object data) {
        super(context, x, y, width, height, "详情");
        setRightLabel("返回");
    }

    protected final void onBack() {
        // Back sends page event 2 with no data.
        handleEvent(createPageEvent(2, null));
    }
}
