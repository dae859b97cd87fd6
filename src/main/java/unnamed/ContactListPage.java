/*
 * Lists the stored phone contacts (record type 6) as one group, under a status line that reports
 * the phone-book match. The page subscribes to type 6 and rebuilds the whole list on every change;
 * onResponse only rewrites the status line and gives the list the height the new text leaves.
 */
package unnamed;

/**
 * The phone book tab: the state of the phone-book match above the phone's contacts.
 */
public final class ContactListPage extends BasePage {
    public TextBlock titleBlock;
    public ItemListPanel list;

    public ContactListPage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, null);
        titleBlock = new TextBlock(this, 5, 0, width - 10, 0, "手机通讯录", 0);
        addItem(titleBlock);
        // The list takes whatever height the title block leaves; getContentHeight is recomputed
        // whenever the title changes.
        list = new ItemListPanel(this, 0, 0, width, getContentHeight(), 1, true);
        list.addGroup("0", "手机通讯录");
        addItem(list);
        setRightLabel("退出");
        subscribe(6);
        // The list is filled once at construction as a whole-list change, since the subscription
        // only reports later changes.
        onDataChanged(null, 6, 4);
    }

    public final int getContentHeight() {
        return contentHeight - titleBlock.getHeight();
    }

    public final Item getList() {
        return list;
    }

    public final void onDataChanged(Record record, int type, int change) {
        // Every change, whatever its kind, empties group "0" and re-adds each stored record, so
        // the list always mirrors the agent's table.
        list.clearGroup("0");
        Record[] records = FetionContext.getFetionAgent().getRecords(6);
        for (int i = 0; records != null && i < records.length; i++) {
            PimContact contact = (PimContact) records[i];
            // Each row shows the phone contact's name and its id; getRecords returns null when
            // there are none, which the loop guard treats as empty.
            ListItem item = new ListItem(this, 0, 0, contact.getName() + " " + contact.getId());
            item.group = "0";
            list.addItem(item);
        }
        repaint();
    }

    // The scan reports 4 started, 3 nothing new, 0 no contacts, 1 failed, 2 refused; then each
    // upload (request 362) answers with the contacts that use the service.
    public final void onResponse(HttpRequest request) {
        String text;
        switch (request.getResponseCode()) {
            case 4:
                text = "正在匹配手机通讯录...";
                break;
            case 3:
                text = "手机通讯录没有新的联系人";
                break;
            case 0:
                text = "手机通讯录中没有联系人";
                break;
            case 2:
                text = "无法读取手机通讯录";
                break;
            case 200:
                // Code 200 carries the Contact array of matched users; with 3 matches the line
                // reports 3 people.
                text = "匹配完成，" + ((Contact[]) request.getResult()).length + "位联系人正在使用飞信";
                break;
            default:
                // Code 1 and any code not listed above, including -999 when the request got no
                // reply, give the failure text.
                text = "手机通讯录匹配失败";
                break;
        }
        titleBlock.setText(text);
        // The status text may take a different height, so the list is resized before relayout,
        // keeping both inside the page.
        list.setHeight(getContentHeight());
        relayout();
        repaint();
    }

    protected final void onBack() {
        // Back does not leave at once; it raises a confirm floater whose OK sends Message 36 and
        // whose cancel sends Message 11.
        handleMessage(wrapFloater(new Floater(this, 1, "确定", new Message(36), "取消", new Message(11),
                "确定要离开飞信？")));
    }
}
