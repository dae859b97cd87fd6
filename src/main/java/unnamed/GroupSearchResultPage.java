/*
 * Shows each group name from a finished search as a text block, one per group, and the back key
 * sends a page event.
 */
package unnamed;

/**
 * The groups a search found (the reply to request 309).
 */
public final class GroupSearchResultPage extends BasePage {

    public GroupSearchResultPage(Screen context, int x, int y, int width, int height, Object data) {
        super(context, x, y, width, height, "搜索结果");
        // data must be the HttpRequest whose result is a GroupItem array; an empty array leaves
        // only the title.
        GroupItem[] groups = (GroupItem[]) ((HttpRequest) data).getResult();
        for (int i = 0; i < groups.length; i++) {
            addItem(new TextBlock(this, 5, 0, width - 10, 0, groups[i].name, 0));
        }
        setRightLabel("返回");
    }

    protected final void onBack() {
        handleMessage(createPageEvent(6, null));
    }
}
