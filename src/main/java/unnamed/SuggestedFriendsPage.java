/*
 * Shows a page of people the user may know (mode 1), contacts handed in by the caller (mode 2), or
 * users who are online (mode 3), and lets the user add them as friends. The constructor either
 * shows a Contact array it was given, or sends request 356 or 358 and waits for onResponse, which
 * retries on failure and then calls showResults. showResults fills the page and sets the left
 * label and softkey; updateMenu and onMenuClick then choose their actions from those labels and
 * from mode. The item count and failure count are static, so every instance of this page shares
 * them.
 */
package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;
import java.util.Vector;

public final class SuggestedFriendsPage extends BasePage {
	/**
	 * Page to return to when the back or skip softkey is pressed; taken from the "target" entry of
	 * the constructor data and may be null.
	 */
	private BasePage target;

	/**
	 * Set to 2 when the constructor gets a Contact array, 1 for code 27 and 3 for code 32; it
	 * picks the request, the menu layout and the stats codes.
	 */
	private int mode;

	/**
	 * Popup option menu, rebuilt on each updateMenu call before it is dispatched.
	 */
	private OptionMenu list;

	private ListItem phoneBookItem;

	private ListItem addByNumberItem;

	private ListItem onlineItem;

	private ListItem suggestedItem;

	private TextBlock tipLabel;

	private TextBlock addFriendLabel;

	/**
	 * Number of contacts in the last result, or 0 after an empty one; updateMenu offers a refresh
	 * only when this equals the requested count of 15.
	 */
	private static int itemCount;

	private TextBlock loadingLabel;

	/**
	 * Consecutive failed 356/358 responses; the third one gives up and shows the empty page.
	 */
	private static int failCount;

	/**
	 * Data must be a Hashtable whose "object" is either a Contact array or an Integer code; any
	 * other object fails the cast.
	 */
	public SuggestedFriendsPage(Screen context, int x, int y, int width,
			int height, Object data) {
		super(context, x, y, width, height, "您可能认识的人");
		loadingLabel = new TextBlock(this, x + 5, 4, width - 5, height,
				"正在加载，请稍候...", 0);
		addItem(loadingLabel);

		tipLabel = new TextBlock(this, x + 5, 4, width - 5, height,
				"飞信猜不出你可能认识的人，试试其他加好友方式！", 0);
		addFriendLabel = new TextBlock(this, x + 5, 4, width - 5, height,
				"添加好友:", 0);

		this.addByNumberItem = new ListItem(this, 0, 4, "号码添加");
		this.phoneBookItem = new ListItem(this, 0, 4, "手机通讯录");
		this.onlineItem = new ListItem(this, 0, 4, "看看谁在线");
		this.suggestedItem = new ListItem(this, 0, 4, "可能认识的人");

		// All four entry items take the width of suggestedItem, so they line up in one column.
		int itemWidth = this.suggestedItem.getWidth();
		this.phoneBookItem.setWidth(itemWidth);
		this.addByNumberItem.setWidth(itemWidth);
		this.onlineItem.setWidth(itemWidth);
		// Centers the column: with contentWidth 176 and itemWidth 100, the padding is 76 >> 1 =
		// 38.
		int itemPadding = (contentWidth - itemWidth) >> 1;
		this.addByNumberItem.setX(itemPadding);
		this.phoneBookItem.setX(itemPadding);
		this.onlineItem.setX(itemPadding);
		this.suggestedItem.setX(itemPadding);
		this.phoneBookItem.setMarginBottom(itemMargin);
		this.phoneBookItem.setMarginTop(itemMargin);
		this.onlineItem.setMarginTop(itemMargin);
		this.addByNumberItem.setMarginTop(itemMargin);
		this.suggestedItem.setMarginTop(itemMargin);

		// An empty left label stops updateMenu from opening the option menu until results arrive.
		setLeftLabel("");

		Hashtable h = (Hashtable) data;
		Object object = h.get("object");
		this.target = (BasePage) h.get("target");

		if (object instanceof Contact[]) {
			this.mode = 2;
			setHeading("欢迎使用飞信");
			tipLabel.setText("找到您的好友，免费聊天吧！");
			setSoftkey("加为好友");

			// The menu is sized for three lines, because in mode 2 updateMenu adds at most three
			// options.
			this.list = new OptionMenu(this, 0, 500, 0, OptionMenu
					.getLineHeight(3)
					+ 7);

			showResults((Contact[]) object);
		} else {
			list = new OptionMenu(this, 0, 500, 0, OptionMenu.getLineHeight(5)
					+ 7);
			setSoftkey("返回");

			int code = ((Integer) object).intValue();
			if (code == 27) {
				this.mode = 1;

				HttpRequest request = new HttpRequest(356, this);
				request.setParam("count", "15");
				FetionContext.getFetionAgent().send(request);
			} else if (code == 32) {
				setHeading("看看谁在线");
				this.mode = 3;

				// Uses the stored region if one exists, otherwise sends "-1".
				ConfigEntry region = (ConfigEntry) FetionContext.getFetionAgent()
						.load(ResourceKeys.REGION, 10);
				HttpRequest request = new HttpRequest(358, this);
				request.setParam("region", region != null ? region.getValue()
						: "-1");
				request.setParam("gender", "0");
				request.setParam("count", "15");
				FetionContext.getFetionAgent().send(request);
				// This text is shown only if the online search gives no results.
				tipLabel.setText("在线好友查找失败！");
			}
		}
	}

	public final int adjustValue(int value) {
		return super.adjustValue(value);
	}

	/**
	 * Type 114 is a click on one of the four entry items; type 102 is a choice from the popup
	 * option menu; other types go to the base page.
	 */
	public final void handleCommand(Message message) {
		switch (message.type) {
		case 114: {
			ListItem item = (ListItem) message.get("object");
			// Each entry item reports its own stats code and then hands over to another screen
			// through a dispatched message.
			if (item.equals(this.phoneBookItem)) {
				StatsReporter.report(69);
				getContext().dispatch(new Message(53));
			} else if (item.equals(this.addByNumberItem)) {
				StatsReporter.report(67);
				Hashtable data = new Hashtable();
				data.put("page_no", this);
				getContext().dispatch(buildMessage(3, data));
			} else if (item.equals(this.onlineItem)) {
				StatsReporter.report(71);
				getContext().dispatch(buildMessage(32, null));
			} else if (item.equals(this.suggestedItem)) {
				StatsReporter.report(68);
				getContext().dispatch(
						buildMessage(27, null));
			}
			break;
		}
		case 102: {
			OptionMenu menu = (OptionMenu) message.get("object");
			String label = menu.getSelectedLabel();

			// Skip and back are handled before the selected item is read, because they don't need
			// a contact.
			if ("跳过".equals(label)) {
				showResults(null);
				return;
			}

			if ("返回".equals(label)) {
				getContext().dispatch(
						buildMessage(2, null));
				return;
			}

			// Options that act on a contact use the focused row; they do nothing if it has no
			// contact.
			ContactItem item = (ContactItem) getSelectedItem();
			if (item == null) {
				return;
			}

			Contact contact = item.contact;
			if (contact == null) {
				return;
			}

			if ("查看资料".equals(label)) {
				Message event = new Message(31);
				event.put("uri", new StringBuffer().append("sip:").append(
						contact.getUserId()).toString());
				event.put("page_no", this);
				event.put("suspending_msg", "正在获取好友信息，请稍候...");
				getContext().dispatch(event);

				StatsReporter.report(104);
			} else if ("换一批".equals(label)) {
				// Puts the loading text back and clears the left label, so the menu stays closed
				// until the new batch arrives; modes 1 and 2 send request 356 again, mode 3 sends
				// request 358 again.
				clear();
				addItem(loadingLabel);
				setLeftLabel("");
				setSoftkey("返回");

				if (mode == 1 || mode == 2) {
					HttpRequest request = new HttpRequest(356, this);
					request.setParam("count", "15");
					FetionContext.getFetionAgent().send(request);
				} else {
					ConfigEntry region = (ConfigEntry) FetionContext
							.getFetionAgent().load(ResourceKeys.REGION, 10);
					HttpRequest request = new HttpRequest(358, this);
					request.setParam("region", region != null ? region.getValue()
							: "-1");
					request.setParam("gender", "0");
					request.setParam("count", "15");
					FetionContext.getFetionAgent().send(request);
				}

				if (mode == 3) {
					StatsReporter.report(86);
				} else {
					StatsReporter.report(85);
				}
			} else if ("全部选中".equals(label)) {
				// Every item can be cast to ContactItem here because the menu only opens after
				// showResults has filled the page with contact rows.
				for (int i = 0; i < size(); i++) {
					((ContactItem) getItem(i)).setSelected(true);
				}
				if (mode == 3) {
					StatsReporter.report(89);
				} else {
					StatsReporter.report(87);
				}
			} else if ("取消全选".equals(label)) {
				for (int i = 0; i < size(); i++) {
					((ContactItem) getItem(i)).setSelected(false);
				}
				if (mode == 3) {
					StatsReporter.report(90);
				} else {
					StatsReporter.report(88);
				}
			}
			break;
		}
		default:
			super.handleCommand(message);
		}
	}

	protected final void updateMenu() {
		// An empty left label means the page shows the loading text or the no-result entries, so
		// there is no menu to open.
		if ("".equals(getLeftLabel())) {
			return;
		}

		if (mode == 1 && "按号码添加".equals(getLeftLabel())) {
			getContext().dispatch(buildMessage(3, null));
			return;
		}

		if (mode == 1 || mode == 3) {
			ConfigEntry countLimit = (ConfigEntry) FetionContext.getFetionAgent()
					.load(ConfigKeys.COUNT_LIMIT, 10);
			if (countLimit != null) {
				Integer.parseInt(countLimit.getValue());
			}
			list.clearOptions();

			list.addOption("查看资料", false);
			// i stops at the first unselected row; if it reaches size(), every row is selected, so
			// the toggle offers to clear the selection.
			int i = 0;
			for (; i < size(); i++) {
				if (!((ContactItem) getItem(i)).isSelected()) {
					break;
				}
			}
			if (i < size()) {
				list.addOption("全部选中", false);
			} else {
				list.addOption("取消全选", false);
			}
			// A full batch of 15 suggests more people exist; with 9 results the refresh option is
			// left out.
			if (itemCount == Integer.parseInt("15")) {
				list.addOption("换一批", false);
			}

			list.addOption("返回", false);
		} else {
			list.clearOptions();
			if (itemCount == Integer.parseInt("15")) {
				list.addOption("换一批", false);
			}

			int i = 0;
			for (; i < size(); i++) {
				if (!((ContactItem) getItem(i)).isSelected()) {
					break;
				}
			}
			if (i < size()) {
				list.addOption("全部选中", false);
			} else {
				list.addOption("取消全选", false);
			}
			list.addOption("跳过", false);
		}
		// Places the popup so its bottom edge sits just above the bottom bar.
		list.setY(Fetion.getScreenHeight() - BasePage.getBarHeight()
				- list.getHeight());
		getContext().dispatch(
				buildPopupMessage(list));
	}

	protected final void onMenuClick() {
		// Back and skip both leave the page, but only if a target page was given.
		if ("返回".equals(getSoftkeyLabel()) || "跳过".equals(getSoftkeyLabel())) {
			if (target != null) {
				StatsReporter.report(124);
				Fetion.switchPage(target);
			}
			return;
		}
		if ("加为好友".equals(getSoftkeyLabel())) {
			// Collects the checked rows; none selected only shows a notice.
			Vector targetList = new Vector();
			for (int i = 0; i < size(); i++) {
				if (((ContactItem) getItem(i)).isSelected()) {
					targetList.addElement(getItem(i));
				}
			}
			int size = targetList.size();
			if (size == 0) {
				showToast("请选择联系人。", 0);
				return;
			}

			// One contact opens the add-friend flow (message 3) with that contact; several
			// contacts are invited straight away, as described below.
			if (size == 1) {
				Hashtable data = new Hashtable();
				ContactItem selectedItem = (ContactItem) targetList
						.elementAt(0);
				data.put("object", selectedItem.contact);
				data.put("page_no", this);
				getContext().dispatch(buildMessage(3, data));
				if (mode != 3) {
					StatsReporter.report(83);
				} else {
					StatsReporter.report(84);
				}
			} else {

				// Sends one request 209 per selected contact, each with the user's description
				// from the first type-9 record; the replies arrive one by one in onResponse.
				for (int i = 0; i < size; i++) {
					ContactItem item = (ContactItem) targetList.elementAt(i);
					// Assumes at least one record of type 9 exists and that the first one is a
					// UserInfo.
					Record userRecord = FetionContext
							.getFetionAgent().loadRecords(9)[0];
					HttpRequest request = new HttpRequest(209, this);
					request.setParam("is_moblieNo", new Boolean(false));
					request.setParam("description",
							((UserInfo) userRecord).getDescription());
					request.setParam("object", new String[][] { new String[] {
							item.contact.getUserId(), null } });
					FetionContext.getFetionAgent().send(request);
				}

				if (mode == 1 || mode == 3) {
					Floater suspendingDialog = new Floater(this,
							0, "确定", new Message(
									11), "邀请已发送！");
					Message event = new Message(13);
					event.put("floater", suspendingDialog);
					// The confirmation floater is passed to this page's own handleCommand as a
					// type-13 message, which falls through to the base page.
					handleCommand(event);
				} else if (mode == 2) {
					Floater suspendingDialog = new Floater(this,
							0, "通讯录", new Message(
									53),
							"邀请已发送！\n您还可以使用手机通讯录方便加好友");
					Message event = new Message(13);
					event.put("floater", suspendingDialog);
					handleCommand(event);
				}

				if (mode == 3) {
					StatsReporter.report(84);
				} else {
					StatsReporter.report(83);
				}
			}
		}
	}

	/**
	 * The final repaint runs for every request id, including those the base page handles.
	 */
	public final void onResponse(HttpRequest request) {
		switch (request.getId()) {
		case 356:
		case 358:
			if (request.getResponseCode() != 200) {
				failCount++;
				// Example: the first and second failures send the request again; the third shows
				// the empty page and sets the count back to 0 for the next attempt.
				if (failCount >= 3) {
					showResults(null);
					failCount = 0;
					repaint();
					return;
				}

				if (mode == 1 || mode == 2) {
					HttpRequest sugFriendsRequest = new HttpRequest(356,
							this);
					sugFriendsRequest.setParam("count", "15");
					FetionContext.getFetionAgent().send(sugFriendsRequest);
				} else {
					ConfigEntry region = (ConfigEntry) FetionContext
							.getFetionAgent().load(ResourceKeys.REGION, 10);
					HttpRequest orderRequest = new HttpRequest(358, this);
					orderRequest.setParam("region", region != null ? region
							.getValue() : "-1");
					orderRequest.setParam("gender", "0");
					orderRequest.setParam("count", "15");
					FetionContext.getFetionAgent().send(orderRequest);
				}
			} else {
				// A success sets the shared failure count back to 0, so later failures start again
				// from zero.
				failCount = 0;
				showResults((Contact[]) request.getResult());
			}
			break;
		case 209:
			String name = "";
			String number = "";

			String[][] objects = (String[][]) request.get("object");
			// Each invited row gives the number; on success, every result row reports its own
			// outcome with the name from column 0 and the code from column 7. A null name in a row
			// keeps the one from the row before.
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] != null) {
					number = objects[i][0];
				}
				if (request.getResponseCode() != 200) {
					showAddResult(request.getResponseCode(), name, number, 1);
				} else {
					String resultRows[][] = (String[][]) request.getResult();

					int code = 200;
					if (resultRows != null) {
						for (int j = 0; j < resultRows.length; j++) {
							if (resultRows[j][0] != null) {
								name = resultRows[j][0];
							}
							// Integer.valueOf returns an Integer, which is unboxed into code; a
							// non-numeric column throws NumberFormatException.
							if (resultRows[j][7] != null) {
								code = Integer.valueOf(resultRows[j][7]);
							}
							showAddResult(code, name, number, 1);
						}
					}
				}
			}
			break;
		default:
			super.onResponse(request);
		}
		repaint();
	}

	/**
	 * A null or empty array shows the other ways to add friends; otherwise it shows one selectable
	 * row per contact and turns on the options menu and the add softkey.
	 */
	private void showResults(Contact[] buddies) {
		itemCount = 0;
		clear();
		if (buddies == null || buddies.length == 0) {

			addItem(tipLabel);
			addItem(addFriendLabel);

			addItem(phoneBookItem);
			// The online page offers the suggestions entry instead of another online search.
			if (mode == 3) {
				addItem(suggestedItem);
			} else {
				addItem(onlineItem);
			}

			addItem(addByNumberItem);

			setLeftLabel("");
			// Mode 2 comes from a contact list given to the page, so the softkey skips ahead
			// instead of going back.
			if (mode == 2) {
				setSoftkey("跳过");
			} else {
				setSoftkey("返回");
			}
			repaint();
			return;
		}

		if (contains(loadingLabel)) {
			removeItem(loadingLabel);
		}

		itemCount = buddies.length;
		for (int i = 0; i < buddies.length; i++) {
			ContactItem item;
			// Online results have no subtitle; the other modes show how many friends the user and
			// the contact have in common.
			if (mode == 3) {
				item = new ContactItem(this, 0, 0, contentWidth, 0, buddies[i]
						.getName(), null, 1);
			} else {
				item = new ContactItem(this, 0, 0, contentWidth, 0, buddies[i]
						.getName(), new StringBuffer().append("有").append(
						buddies[i].getFriendCount()).append("个共同好友")
						.toString(), 1);
			}
			// Rows start selected, so pressing the add softkey right away invites everyone shown.
			item.setSelected(true);
			item.contact = buddies[i];
			addItem(item);
		}

		setLeftLabel("选项");
		setSoftkey("加为好友");
	}
}
