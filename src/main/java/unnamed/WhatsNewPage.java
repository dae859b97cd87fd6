/*
 * Builds a Form that lists an intro, the service statement and charges, and a versioned feature
 * list, each as a TextBlock appended in that order. args must be an Object[]: [0] is the title
 * String, and [1] is a String[] holding the statement at 0 and the charges at 1. [2] and [4] are
 * the left and right soft-key labels, and [3] and [5] are the Messages those keys pass to
 * handleCommand.
 */
package unnamed;

import cn.com.fetion.Fetion;

public final class WhatsNewPage extends Form {
    private TextBlock introLabel;
    private TextBlock serviceLabel;
    private TextBlock featureHeader;
    private TextBlock featureOne;
    private TextBlock featureTwo;
    private TextBlock featureThree;
    private Message leftCommand;
    private Message rightCommand;

    public WhatsNewPage(Screen screen, int x, int y, int width, int height, Object args) {
        // The title cast runs outside the try, so a bad args here propagates to the caller.
        super(screen, x, y, width, height, (String)((Object[])args)[0]);

        try {
            Object[] values = (Object[])args;
            // Each block is inset 5 px and spans width-(x+5): x 0 and width 240 give 235.
            this.introLabel = new TextBlock(this, x + 5, 0, width - (x+5), 0, "每天和逾亿手机飞信用户一起，使用飞信免费发短信吧！\n", 0);
            this.serviceLabel = new TextBlock(this, x + 5, 0, width - (x+5), 0, 
            		new StringBuffer().append("服务声明：\n").append(((String[])values[1])[0]).append("\n资费说明：\n")
            		.append(((String[])values[1])[1]).append("\n").toString(), 0);
            
            // The client version fills placeholder {0}.
            this.featureHeader = new TextBlock(this, x + 5, 0, width - (x+5), 0, Resources.format("手机飞信JAVA{0}增加了以下功能:", new String[]{Fetion.CONFIG_CLIENT_VERSION}), 0);
            this.featureOne = new TextBlock(this, x+5, 0, width - (x+5), 0, "1) 新增字符表情，可爱又节省流量；", 0);
            this.featureTwo = new TextBlock(this, x+5, 0, width - (x+5), 0, "2) 添加好友更方便，一个号码就能搞定；", 0);
            this.featureThree = new TextBlock(this, x+5, 0, width - (x+5), 0, "3) 登录帐号更便捷，新增记住密码功能；", 0);
            this.setLeftLabel((String)values[2]);
            this.setRightLabel((String)values[4]);
            this.leftCommand = (Message)values[3];
            this.rightCommand = (Message)values[5];
            this.append(this.introLabel);
            this.append(this.serviceLabel);
            this.append(this.featureHeader);
            this.append(this.featureOne);
            this.append(this.featureTwo);
            this.append(this.featureThree);
        } catch (Exception e) {
            ;
        }
    }
    
    protected final void handleLeftKey() {
        if (this.leftCommand != null) {
            this.self().handleCommand(this.leftCommand);
        }

    }

    protected final void handleRightKey() {
        if (this.rightCommand != null) {
            this.self().handleCommand(this.rightCommand);
        } 
    }
    
}
