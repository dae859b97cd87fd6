package unnamed;

/**
 * Page type 18 that nothing opens: a title and the way back to the recent page.
 */
public final class ErrorPage extends BasePage {

    public ErrorPage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, "错误");
        setRightLabel("返回");
    }

    protected final void onBack() {
        // Back sends page event 2 with no data.
        handleEvent(createPageEvent(2, null));
    }
}
