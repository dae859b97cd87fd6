package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

/**
 * Add a friend by number: the number field, filled from the contact when one is given, and
 * request 209. The answer is shown and the page it came from is shown again.
 */
public final class SettingsPage extends BasePage {

    private final BasePage page;
    private final TextBox numberField;

    /** data is null or {object: Contact or number, page_no: the page to go back to}. */
    public SettingsPage(Screen screen, int x, int y, int width, int height, Object data) {
        super(screen, x, y, width, height, "添加好友");
        // With no data, number ends up null and the field starts empty, and back raises page event
        // 6.
        Hashtable args = data == null ? new Hashtable() : (Hashtable) data;
        page = (BasePage) args.get("page_no");
        Object friend = args.get("object");
        String number;
        if (friend instanceof Contact) {
            Contact contact = (Contact) friend;
            // A contact without a mobile number is added by its user id instead.
            number = contact.getMobileNumber() != null ? contact.getMobileNumber() : contact.getUserId();
        } else {
            // Anything else under "object" must be a String or null, or this cast throws.
            number = (String) friend;
        }
        numberField = new TextBox(this, "手机号/飞信号", number, 4, 0, contentWidth - 6, 0);
        numberField.setInputType(Resources.getInputType(TextField.PHONENUMBER));
        addItem(numberField);
        setLeftLabel("添加");
        setRightLabel("返回");
    }

    protected final void onConfirm() {
        String number = numberField.getText();
        // An empty field sends nothing and only shows a notice.
        if (Resources.isEmpty(number)) {
            showNotice("请输入号码！", 0);
            return;
        }
        HttpRequest request = new HttpRequest(209, this);
        // Tells the server whether the text looks like a phone number.
        request.put("is_moblieNo", new Boolean(Resources.isPhoneNumber(number)));
        request.put("description", ((UserInfo) FetionContext.getFetionAgent().getRecords(9)[0]).getDescription());
        // One row for the number; onResponse reads the number back from row 0, column 0.
        request.put("object", new String[][] {{number, null}});
        FetionContext.getFetionAgent().send(request);
    }

    /** A row of the result holds the name in column 0 and the code in column 7. */
    public final void onResponse(HttpRequest request) {
        int code = request.getResponseCode();
        String[][] rows = (String[][]) request.getResult();
        String name = "";
        // Only a 200 with rows replaces the code with the one in column 7; otherwise the HTTP code
        // is shown with an empty name.
        if (code == 200 && rows != null && rows.length > 0) {
            name = rows[0][0];
            code = Integer.parseInt(rows[0][7]);
        }
        // Goes back first, then shows the result.
        onBack();
        showAddResult(code, name, ((String[][]) request.get("object"))[0][0], 1);
    }

    protected final void onBack() {
        if (page != null) {
            Fetion.switchPage(page);
        } else {
            // With no page to return to, page event 6 is raised instead.
            handleEvent(createPageEvent(6, null));
        }
    }
}
