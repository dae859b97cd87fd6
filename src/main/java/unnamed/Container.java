package unnamed;

/**
 * The row heights and scroll offset that the cells of one strip share.
 */
public final class Container {

    private int minHeight;
    /**
     * Set once from the font height plus 4 pixels; nothing in this class changes it.
     */
    private final int defaultHeight = Screen.fontHeight + 4;
    private int scrollOffset;

    public static int getMinHeight(Container c) {
        return c.minHeight;
    }

    public static void setMinHeight(Container c, int height) {
        c.minHeight = height;
    }

    public static int getDefaultHeight(Container c) {
        return c.defaultHeight;
    }

    public static int getScrollOffset(Container c) {
        return c.scrollOffset;
    }
}
