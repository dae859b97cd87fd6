package unnamed;

/**
 * Page type 9 that nothing opens: a title and the way back to the recent page.
 */
public final class ListPage2 extends BasePage {

    public ListPage2(Screen context, int x, int y, int width, int height, Object data) {
        super(context, x, y, width, height, "列表");
        setRightLabel("返回");
    }

    protected final void onBack() {
        // Back raises page event 2, the recent page, like the other list pages.
        handleEvent(createPageEvent(2, null));
    }
}
