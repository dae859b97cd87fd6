package unnamed;

/**
 * Page type 107 that nothing opens: a title and the way back to the recent page.
 */
public final class ShortcutPage extends BasePage {

    public ShortcutPage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, "快捷方式");
        setRightLabel("返回");
    }

    protected final void onBack() {
        // Back raises page event 2 rather than switching to a stored page.
        handleEvent(createPageEvent(2, null));
    }
}
