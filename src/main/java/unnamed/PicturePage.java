package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;

/**
 * The members of a group, as the server names them.
 */
public final class PicturePage extends BasePage {

    private final BasePage page;

    /** data is {cluster, page}. */
    public PicturePage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "群成员");
        Hashtable args = (Hashtable) data;
        page = (BasePage) args.get("page");
        InfoPage.showLines(this, ((Cluster) args.get("cluster")).members);
        setRightLabel("返回");
    }

    protected final void onBack() {
        // Returns straight to the page that opened this one, without going through a page event.
        Fetion.switchPage(page);
    }
}
