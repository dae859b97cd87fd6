/*
 * Shows a fixed list of feature notes and, on confirm, asks for a floater that suggests matching
 * the phone contacts. The param must be a Hashtable holding pageTitle, used as the form title, and
 * page, which is carried in the floater's confirm command.
 */
package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;

// 新版本功能介绍页面，确认后弹出匹配手机通讯录的提示
public final class MobileMatchPage
    extends Form
{
    private TextBlock introLabel;
    private TextBlock versionLabel;
    private TextBlock tipLabel1;
    private TextBlock tipLabel2;
    private TextBlock tipLabel3;
    private Hashtable params;
    
    public MobileMatchPage(Screen parent, int x, int y, int width, int height, Object param)
    {
        super(parent, x, y, width, height, (String)((Hashtable)param).get("pageTitle"));
        // Kept so onConfirm can read the page entry later.
        params     = (Hashtable)param;
        // Each block starts at x + 5 and takes the rest of the width, so x = 0 and width 240 gives
        // 235 pixels.
        this.introLabel    = new TextBlock(this, x + 5, 0, width - (x + 5), 0, "每天和逾亿手机飞信用户一起，使用飞信免费发短信吧！\n",
            0);
        this.versionLabel = new TextBlock(this, x + 5, 0, width - (x + 5), 0, Utils.format("手机飞信JAVA{0}增加了以下功能:", new String[] {Fetion.CONFIG_CLIENT_VERSION}), 0);
        this.tipLabel1     = new TextBlock(this, x + 5, 0, width - (x + 5), 0, "1) 新增字符表情，可爱又节省流量；", 0);
        this.tipLabel2     = new TextBlock(this, x + 5, 0, width - (x + 5), 0, "2) 添加好友更方便，一个号码就能搞定；", 0);
        this.tipLabel3     = new TextBlock(this, x + 5, 0, width - (x + 5), 0, "3) 登录帐号更便捷，新增记住密码功能；", 0);
        this.setCommandText("确定");
        this.addItem(this.introLabel);
        this.addItem(this.versionLabel);
        this.addItem(this.tipLabel1);
        this.addItem(this.tipLabel2);
        this.addItem(this.tipLabel3);
    }
    
    protected final void onConfirm() {
        // Command 2 is dispatched before message 13, which carries the floater; the floater's own
        // confirm sends message 59 with the page.
        this.dispatchCommand(this.buildCommand(2, null));
        Message command;
        command = new Message(59);
        command.put("object", params.get("page"));
        Floater floater = new Floater(this.getScreen(), 1, "确定", command,
            "", null,
            "匹配手机通讯录，方便找到正在使用飞信的手机联系人。");
        command = new Message(13);
        command.put("floater", floater);
        this.dispatchCommand(command);
    }
    
    protected final void onLoad() {
        
    }
}
