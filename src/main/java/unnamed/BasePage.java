/*
 * The page lays its items out as a vertical stack in content coordinates, keeps one focused item
 * and a scroll offset, and translates key and pointer input into focus moves, scrolling or
 * soft-key hooks. Input goes first to the focused or touched item, and only input the item leaves
 * unconsumed (bit 1 clear) is handled by the page. Requests to the container, such as showing a
 * page or floater, subscribing to records or repainting, are Message objects passed to the parent
 * screen's handleCommand. paintPage draws the header, the visible items, a scroll bar and the
 * soft-key bar in that order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A page of the container: a title row when it starts at the top of the screen, a list of items
 * stacked downwards with one focused item and scrolling, and a bottom bar with the two soft-key
 * labels. Messages go handleEvent -> handleMessage -> handleCommand -> the container.
 */
public abstract class BasePage extends Screen implements RequestListener, ContactListener {

    public int contentLeft;
    /**
     * The item width available inside the page: the page width minus 4, kept in step by setWidth.
     */
    public int contentWidth;
    /**
     * The height between the header and the bottom bar; scrolling, hit tests and the scroll bar
     * all measure against it. For example, with fontHeight 16 and height 200, a top page gets 200
     * - 18 - 18 = 164.
     */
    public int contentHeight;
    public int pageWidth;
    /**
     * Also the distance one UP or DOWN press scrolls when there is no further selectable item to
     * move the focus to.
     */
    public int rowHeight = fontHeight + 4;
    public int lineHeight = fontHeight;
    public int itemMargin = 2;
    protected String hintText = "";

    /**
     * Display order; each item's y is the bottom of the one above it, in content coordinates, with
     * the first item as the anchor.
     */
    private final Vector items = new Vector();
    /**
     * May be null when no item is selectable; insertWidget and moveFocus only ever pick selectable
     * items.
     */
    private Item focused;
    /**
     * How far the content is scrolled up; every change passes through adjustValue, so it stays
     * between 0 and the overflow of the items below the view.
     */
    private int scrollY;
    /**
     * The pointer y at the previous drag step, so each step scrolls by only the distance moved
     * since then.
     */
    private int pressY;
    /**
     * Fixed at construction: fontHeight + 2 for a page at y 0, else 0.
     */
    private final int headerHeight;
    private String title;
    /**
     * The title is truncated to end 10 pixels left of this x.
     */
    private int titleRight;
    private String leftLabel = "";
    private String rightLabel = "";
    /**
     * When false, the right soft key does nothing and its label is not drawn.
     */
    private boolean rightLabelEnabled = true;
    /**
     * When false, no item is drawn as focused.
     */
    private boolean active = true;
    private int pageType;
    private int iconIndex = -1;

    public BasePage(Screen context, int x, int y, int width, int height, String title) {
        super(context, x, y, width, height);
        this.title = title;
        // A page at the top of the screen has the header row above its items.
        headerHeight = y == 0 ? fontHeight + 2 : 0;
        // These must run after headerHeight is set, because setHeight subtracts the header from
        // contentHeight.
        setWidth(width);
        setHeight(height);
    }

    public void setWidth(int w) {
        // Resetting the width also resets titleRight to the full width, discarding any earlier
        // setTitleRight.
        width = pageWidth = w;
        contentWidth = w - 4;
        titleRight = w;
    }

    public void setHeight(int h) {
        height = h;
        // The bottom bar always takes its height, while the header is subtracted only for a top
        // page.
        contentHeight = h - headerHeight - getBottomBarHeight();
    }

    // Pointer positions arrive relative to the page already, so the page keeps no screen offsets.
    public static void setHasTabBar(boolean tabBar) {
    }

    public static void setTopOffset(int offset) {
    }

    public static int getBottomBarHeight() {
        // The same height as the header row: one font line plus 2.
        return fontHeight + 2;
    }

    public static int getBarHeight() {
        return getBottomBarHeight();
    }

    public static int getCommandBarHeight() {
        return getBottomBarHeight();
    }

    public final int getClientHeight() {
        return contentHeight;
    }

    // ---- page identity and labels

    public final int getPageType() {
        return pageType;
    }

    public final void setPageType(int type) {
        pageType = type;
    }

    public final void setPageId(int type) {
        setPageType(type);
    }

    /** Only the tab pages are kept and reused by the container. */
    public final boolean isCacheable() {
        return pageType == 2 || pageType == 6 || pageType == 7 || pageType == 25 || pageType == 101;
    }

    public final String getTitle() {
        return title;
    }

    public final void setPageTitle(String text) {
        title = text;
    }

    public final void setHeading(String text) {
        setPageTitle(text);
    }

    public final void setTitleRight(int right) {
        titleRight = right;
    }

    /** The container draws frame icon of its page icons in the header; the badge is not drawn. */
    public final void setStatusIcons(int icon, int badge) {
        iconIndex = icon;
    }

    public final int getIconIndex() {
        return iconIndex;
    }

    public final void setLeftLabel(String label) {
        leftLabel = label;
    }

    public final void setLeftSoftKey(String label) {
        setLeftLabel(label);
    }

    public final void setCommandText(String label) {
        setLeftLabel(label);
    }

    public final String getLeftLabel() {
        return leftLabel;
    }

    public final void setRightLabel(String label) {
        rightLabel = label;
    }

    public final void setRightSoftKey(String label) {
        setRightLabel(label);
    }

    public final void setSoftkey(String label) {
        setRightLabel(label);
    }

    public final String getRightSoftKey() {
        return rightLabel;
    }

    public final String getSoftkeyLabel() {
        return getRightSoftKey();
    }

    public final void setRightLabelEnabled(boolean enabled) {
        rightLabelEnabled = enabled;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    // ---- items

    public final void addItem(Item item) {
        // Appending is an insert at the end, so positioning and first-focus rules are the same.
        insertWidget(item, items.size());
    }

    public final void addWidget(Item item) {
        addItem(item);
    }

    public final void addChild(Item item) {
        addItem(item);
    }

    public final void append(Item item) {
        addItem(item);
    }

    /** Inserts at index: the item takes the place of the one there and the rest move down. */
    public final void insertWidget(Item item, int index) {
        if (index < items.size()) {
            // The new item takes the y of the item it displaces; stack then pushes that item and
            // the rest down.
            item.setY(((Item) items.elementAt(index)).getY());
        } else if (index > 0) {
            Item last = (Item) items.elementAt(index - 1);
            item.setY(last.getY() + last.getHeight());
        }
        items.insertElementAt(item, index);
        // At index 0, stack leaves item 0 alone, so it stays at the y it took from the old first
        // item.
        stack(index);
        // Only the first selectable item added gets the focus automatically; later ones never take
        // it.
        if (focused == null && item.isSelectable()) {
            focused = item;
        }
    }

    public final boolean contains(Item item) {
        return items.contains(item);
    }

    public final boolean containsWidget(Item item) {
        return contains(item);
    }

    public final boolean containsItem(Item item) {
        return contains(item);
    }

    public final boolean hasChild(Item item) {
        return contains(item);
    }

    public final void removeItem(Item item) {
        int index = items.indexOf(item);
        // An item not on the page is ignored.
        if (index >= 0) {
            removeWidgetAt(index);
        }
    }

    public final void removeWidget(Item item) {
        removeItem(item);
    }

    public final void removeChild(Item item) {
        removeItem(item);
    }

    /** The items below the removed one move up into its place. */
    public final void removeWidgetAt(int index) {
        Item item = (Item) items.elementAt(index);
        items.removeElementAt(index);
        // The next item takes the removed item's y, and stack closes the gap below it.
        if (index < items.size()) {
            ((Item) items.elementAt(index)).setY(item.getY());
            stack(index);
        }
        if (focused == item) {
            // With the focus cleared, moveFocus(1) starts from the top, so the focus goes to the
            // first selectable item of the list, or stays null if there is none.
            focused = null;
            moveFocus(1);
        }
        // The content may now be shorter, so the offset is clamped again.
        scrollY = adjustValue(scrollY);
    }

    public final void clear() {
        items.removeAllElements();
        focused = null;
        scrollY = 0;
    }

    public final int size() {
        return items.size();
    }

    public final Item getItem(int index) {
        return (Item) items.elementAt(index);
    }

    public final Item getFocusedItem() {
        return focused;
    }

    public final Item getSelectedItem() {
        return getFocusedItem();
    }

    public final void setFocus(Item item) {
        // Any item is accepted, selectable or not, and it is scrolled into view.
        focused = item;
        scrollToFocus();
    }

    public final void focusItem(Item item) {
        setFocus(item);
    }

    /** Stacks the items again below the first one, after their heights changed. */
    public final void relayout() {
        stack(0);
        scrollY = adjustValue(scrollY);
    }

    public final void layoutItems() {
        relayout();
    }

    private void stack(int from) {
        // Item 0 is never moved; every other item is placed at the bottom of the one above it.
        for (int i = Math.max(from, 1); i < items.size(); i++) {
            Item above = (Item) items.elementAt(i - 1);
            ((Item) items.elementAt(i)).setY(above.getY() + above.getHeight());
        }
    }

    /** Clamps a scroll offset to the part of the items that lies below the visible area. */
    public int adjustValue(int value) {
        // The lowest item bottom is the content height to compare with the view.
        int bottom = 0;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            bottom = Math.max(bottom, item.getY() + item.getHeight());
        }
        // E.g. a lowest bottom of 300 and contentHeight 164 give the range 0..136, so
        // adjustValue(200) returns 136; content shorter than the view always gives 0.
        return Math.max(0, Math.min(value, bottom - contentHeight));
    }

    private void scrollToFocus() {
        if (focused != null) {
            // The item's offset is added to its y to give the point that must stay visible when
            // the page scrolls up to it.
            int top = focused.getY() + focused.getOffset();
            if (top < scrollY) {
                scrollY = top;
            } else if (focused.getY() + focused.getHeight() > scrollY + contentHeight) {
                // The item's bottom is aligned with the view's bottom, but never beyond its top;
                // e.g. y 100, height 300, contentHeight 164 gives min(100, 236) = 100, so a tall
                // item shows from its top.
                scrollY = Math.min(top, focused.getY() + focused.getHeight() - contentHeight);
            }
            scrollY = adjustValue(scrollY);
        }
    }

    /** Moves the focus to the next selectable item in direction step; false at either end. */
    private boolean moveFocus(int step) {
        // With no focus, the search starts just outside the list, so the first step lands on the
        // end item in the direction of travel.
        int i = focused == null ? (step > 0 ? -1 : items.size()) : items.indexOf(focused);
        // Non-selectable items are skipped over.
        for (i += step; i >= 0 && i < items.size(); i += step) {
            Item item = (Item) items.elementAt(i);
            if (item.isSelectable()) {
                setFocus(item);
                return true;
            }
        }
        // False lets the caller scroll the page instead.
        return false;
    }

    // ---- messages

    public final Screen getScreen() {
        return parent;
    }

    public final Screen getContext() {
        return getScreen();
    }

    public final Screen getOwner() {
        return getScreen();
    }

    public final Screen getContainer() {
        return getScreen();
    }

    public void handleEvent(Message message) {
        handleMessage(message);
    }

    public void handleMessage(Message message) {
        handleCommand(message);
    }

    /** Message 7: the container shows page type with data. */
    public final Message createPageEvent(int type, Object data) {
        Message m = new Message(7);
        m.put("target", Resources.toInteger(type));
        m.put("object", data);
        return m;
    }

    public final Message createMessage(int type, Object data) {
        return createPageEvent(type, data);
    }

    public final Message buildMessage(int type, Object data) {
        return createPageEvent(type, data);
    }

    /** Message 13: the container shows the floater. */
    public final Message wrapFloater(FloaterItem floater) {
        Message m = new Message(13);
        m.put("floater", floater);
        return m;
    }

    public final Message createPopupMessage(FloaterItem floater) {
        return wrapFloater(floater);
    }

    public final Message buildPopupMessage(FloaterItem floater) {
        return wrapFloater(floater);
    }

    public final Message createMenuMessage(FloaterItem menu) {
        return wrapFloater(menu);
    }

    public final void repaint() {
        refreshScreen(getScreen());
    }

    public final void refreshScreen(Screen screen) {
        // Painting is requested as message 1 sent to the given screen rather than done here.
        screen.handleCommand(new Message(1));
    }

    /** Message 55: shows a native screen, or the canvas again for null. */
    public final void showDisplayable(Displayable d) {
        Message m = new Message(55);
        m.put("target", d);
        getScreen().handleCommand(m);
    }

    public final void showScreen(Displayable d) {
        showDisplayable(d);
    }

    public final void showNotice(String text, int style) {
        // The notice floater has an OK label whose action is message 11.
        getScreen().handleCommand(wrapFloater(new Floater(this, style, "确定", new Message(11), text)));
    }

    public final void showToast(String text, int style) {
        showNotice(text, style);
    }

    public final void showTip(String text, int style) {
        showNotice(text, style);
    }

    /** Tells the result of an add-friend request for the contact name or number. */
    public final void showAddResult(int code, String name, String number, int style) {
        // An empty name falls back to the number. Code 200 gives the request-sent text; any other
        // code, e.g. 486, gives the failure text with "(486)" appended.
        String who = Resources.isEmpty(name) ? number : name;
        showNotice(code == 200 ? "已向" + who + "发送添加好友请求" : "添加好友" + who + "失败(" + code + ")", style);
    }

    /** Message 9: the container adds this page as listener of record type. */
    public final void subscribe(int type) {
        Message m = new Message(9);
        m.put("listener", this);
        m.put("type", Resources.toInteger(type));
        getScreen().handleCommand(m);
    }

    public final void registerRecordType(int type) {
        subscribe(type);
    }

    public final void unsubscribe(int type) {
        // Message 50 undoes a subscribe for the same record type.
        Message m = new Message(50);
        m.put("listener", this);
        m.put("type", Resources.toInteger(type));
        getScreen().handleCommand(m);
    }

    public final void onItemChanged(Record record, int type, int change) {
        // Both hook names are called in turn, so a subclass may override either one.
        onDataChanged(record, type, change);
        onRecord(record, type, change);
    }

    public final void onItemsUpdated(Record[] records, int type, int change) {
        // As above, both hooks for a batch of records are called in turn.
        onDataChangedAll(records, type, change);
        onRecords(records, type, change);
    }

    public void onDataChanged(Record record, int type, int change) {
    }

    public void onRecord(Record record, int type, int change) {
    }

    public void onDataChangedAll(Record[] records, int type, int change) {
    }

    public void onRecords(Record[] records, int type, int change) {
    }

    public final void handleResponse(HttpRequest request) {
        onResponse(request);
    }

    /** Hides the floater that waited for the request. */
    public void onResponse(HttpRequest request) {
        Message m = new Message(12);
        // The floater is looked up in the request under "suspending_floater" and sent back with
        // message 12.
        m.put("floater", request.get("suspending_floater"));
        getScreen().handleCommand(m);
    }

    // ---- keys

    public final int handleKey(int key) {
        // The default handling runs first, and its result is passed to handleKey(key, result),
        // which a subclass may override to change it.
        return handleKey(key, handleKeyPress(key));
    }

    public int handleKey(int key, int result) {
        return result;
    }

    public int handleKeyPress(int key) {
        return handleCommandKey(key);
    }

    /**
     * 12 and 13 run the soft-key hooks; other keys go to the focused item first. Then OK collapses,
     * UP and DOWN move the focus or scroll; LEFT and RIGHT stay free for the tab bar.
     */
    public int handleCommandKey(int key) {
        // Key 12 is the left soft key; every left-key hook runs in this order and a subclass
        // overrides only the ones it needs. The key always counts as handled (3).
        if (key == 12) {
            createOptionMenu();
            saveAndExit();
            updateMenu();
            onConfirm();
            handleLeftKey();
            return 3;
        }
        if (key == 13) {
            // A disabled right key still reports 3, so it is not handled anywhere else.
            if (rightLabelEnabled) {
                onBack();
                submitLogin();
                onMenuClick();
                showExitDialog();
                handleRightKey();
                onLoad();
            }
            return 3;
        }
        int result = focused != null ? focused.handleKey(key) : 0;
        // Bit 1 means the item consumed the key; its size or offset may have changed, so it is
        // scrolled back into view.
        if ((result & 1) == 1) {
            scrollToFocus();
            return result;
        }
        // Key 11 that the item left unconsumed goes to collapseItem.
        if (key == 11) {
            collapseItem();
            return 3;
        }
        if (key == 16 || key == 17) {
            int step = key == 16 ? -1 : 1;
            // When the end is reached, the page scrolls by rowHeight instead; e.g. scrollY 130,
            // max 136, DOWN gives 136 and returns 3, and a further DOWN leaves 136 and returns 0.
            if (!moveFocus(step)) {
                int old = scrollY;
                scrollY = adjustValue(scrollY + step * rowHeight);
                return old != scrollY ? 3 : 0;
            }
            return 3;
        }
        // Any other key returns the item's result, with bit 1 clear.
        return result;
    }

    protected void collapseItem() {
    }

    protected void createOptionMenu() {
    }

    protected void saveAndExit() {
    }

    protected void updateMenu() {
    }

    protected void onConfirm() {
    }

    protected void handleLeftKey() {
    }

    protected void onBack() {
    }

    protected void submitLogin() {
    }

    protected void onMenuClick() {
    }

    protected void showExitDialog() {
    }

    protected void handleRightKey() {
    }

    protected void onLoad() {
    }

    // ---- pointer (y is relative to the page's top)

    private Item itemAt(int y) {
        // Turns a page y into a content y; e.g. header 18 and scrollY 40 make a tap at y 50 land
        // at content y 72.
        int cy = y - headerHeight + scrollY;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            // The first item whose span holds the point wins; a point in a gap or below the last
            // item gives null.
            if (cy >= item.getY() && cy < item.getY() + item.getHeight()) {
                return item;
            }
        }
        return null;
    }

    public int handlePointerPressed(int x, int y) {
        // Recorded even on a miss, so a drag that starts on empty space still scrolls from here.
        pressY = y;
        Item item = itemAt(y);
        if (item != null && item.isSelectable()) {
            // The focus is set directly without scrolling, and the item gets the point in content
            // coordinates.
            focused = item;
            return item.handlePointerPressed(x, y - headerHeight + scrollY) | 2;
        }
        // A tap on nothing or on an unselectable item leaves the focus unchanged.
        return 0;
    }

    public int handlePointerDragged(int x, int y) {
        Item item = itemAt(y);
        int result = item != null ? item.handlePointerDrag(x, y - headerHeight + scrollY) : 0;
        // An unconsumed drag scrolls the content with the finger: moving up by 10 pixels raises
        // scrollY by 10, clamped by adjustValue.
        if ((result & 1) == 0) {
            scrollY = adjustValue(scrollY + pressY - y);
            pressY = y;
            result = 3;
        }
        return result;
    }

    public int handlePointerReleased(int x, int y) {
        return handlePointer(x, y);
    }

    /** A tap: on the bottom bar it is a soft key, otherwise it goes to the item under it. */
    public int handlePointer(int x, int y) {
        // The bottom bar is split into thirds; e.g. at width 240, x below 80 is the left key, x
        // above 160 the right key, and the middle does nothing.
        if (y >= height - getBottomBarHeight()) {
            if (x < width / 3) {
                return handleKey(12);
            }
            return x > width - width / 3 ? handleKey(13) : 0;
        }
        Item item = itemAt(y);
        // The release goes to the item under the point, in content coordinates.
        return item != null ? item.handlePointerReleased(x, y - headerHeight + scrollY) : 0;
    }

    // ---- painting

    public boolean paintPage(Graphics g, int yOffset, boolean selected) {
        // The caller's clip is saved so it can be restored after the item area is clipped.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        boolean more = false;
        // The page draws at its own position shifted by the container's yOffset.
        int dy = y + yOffset;
        g.translate(x, dy);
        g.setFont(font);
        if (headerHeight > 0) {
            Resources.fillGradient(g, 0, 0, width, headerHeight, SplashCanvas.colorAt(1), SplashCanvas.colorAt(2));
            if (title != null) {
                g.setColor(SplashCanvas.colorAt(19));
                g.drawString(Resources.truncate(titleRight - 10, font, title), 5, 1, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Items are clipped to the content area so they cannot draw over the header or the bottom
        // bar.
        g.clipRect(0, headerHeight, width, contentHeight);
        // Adding this offset turns an item's content y into a page y.
        int offset = headerHeight - scrollY;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            // Only items overlapping the visible band are painted; the result is true if any
            // painted item returned true.
            if (item.getY() + item.getHeight() > scrollY && item.getY() < scrollY + contentHeight) {
                more |= item.paint(g, offset, active && item == focused);
            }
        }
        // The maximum scroll plus the view height gives the total content height; e.g. 136 + 164 =
        // 300, giving a thumb 164 * 164 / 300 = 89 pixels long at 18 + scrollY * 164 / 300.
        int full = adjustValue(Integer.MAX_VALUE) + contentHeight;
        if (full > contentHeight) {
            g.setColor(SplashCanvas.colorAt(5));
            g.fillRect(width - 3, headerHeight + scrollY * contentHeight / full, 2, contentHeight * contentHeight / full);
        }
        // clipRect can only shrink the clip, so the translation is undone to restore the saved
        // clip in its own coordinates and then applied again for the bottom bar.
        g.translate(-x, -dy);
        g.setClip(cx, cy, cw, ch);
        g.translate(x, dy);
        int barHeight = getBottomBarHeight();
        Resources.fillGradient(g, 0, height - barHeight, width, barHeight, SplashCanvas.colorAt(1), SplashCanvas.colorAt(2));
        g.setColor(SplashCanvas.colorAt(19));
        g.drawString(leftLabel, 3, height - barHeight + 1, Graphics.LEFT | Graphics.TOP);
        if (rightLabelEnabled) {
            // Right-aligned 3 pixels from the edge, and only when the right key is enabled.
            g.drawString(rightLabel, width - 3, height - barHeight + 1, Graphics.RIGHT | Graphics.TOP);
        }
        g.translate(-x, -dy);
        return more;
    }
}
