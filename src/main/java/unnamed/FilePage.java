package unnamed;

/**
 * Page type 24 that nothing opens: a title and the way back to the recent page.
 */
public final class FilePage extends BasePage {

    public FilePage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, "文件");
        setRightLabel("返回");
    }

    /**
     * Back hands page event type 2 to this page's own handleEvent.
     */
    protected final void onBack() {
        handleEvent(createPageEvent(2, null));
    }
}
