package unnamed;

/**
 * Page type 23 that nothing opens: a title and the way back to the recent page.
 */
public final class PhotoPage extends BasePage {

    public PhotoPage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, "照片");
        setRightLabel("返回");
    }

    protected final void onBack() {
        // Page event 2 takes the user back. Nothing on this page is kept.
        handleEvent(createPageEvent(2, null));
    }
}
