package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;

/**
 * The members of a group, as its conversation knows them.
 */
public final class PicturePage extends BasePage {

    private final BasePage page;

    /** data is {cluster, page}. */
    public PicturePage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "群成员");
        Hashtable args = (Hashtable) data;
        page = (BasePage) args.get("page");
        Cluster cluster = (Cluster) args.get("cluster");
        Record[] conversations = FetionContext.getFetionAgent().getRecords(5);
        for (int i = 0; conversations != null && i < conversations.length; i++) {
            Conversation conversation = (Conversation) conversations[i];
            if (cluster.getId().equals(conversation.getPeerId())) {
                String[] uris = conversation.getMemberUris();
                String[] names = new String[uris.length];
                for (int j = 0; j < uris.length; j++) {
                    names[j] = conversation.getMember(uris[j]).getName();
                }
                InfoPage.showLines(this, names);
            }
        }
        setRightLabel("返回");
    }

    protected final void onBack() {
        Fetion.switchPage(page);
    }
}
