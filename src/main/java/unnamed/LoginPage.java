/*
 * Login form: it reloads the first stored user record and prefills account and password from
 * stored config entries. It lays out two labels, two text boxes, four check boxes and a
 * reset-password link in one centred column. The check boxes are set from stored "true"/"false"
 * strings, and the sound setting is stored inverted as mute. The options menu either logs in or
 * clears the saved details; login checks both fields, saves the settings and sends message 101 to
 * the owner. Construction ends by sending an HttpRequest of type 102 through the agent, and
 * saveAndExit stores the check-box settings and sends message 0.
 */
package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

public final class LoginPage extends BasePage {
	private CheckBox autoLoginBox;
	private CheckBox invisibleLoginBox;
	private CheckBox muteLoginBox;
	private CheckBox rememberPasswordBox;
	private TextBox accountField;
	private TextBox passwordField;
	private TextBlock passwordLabel;
	private TextBlock accountLabel;
	private Link resetPasswordLink;
	/**
	 * Two-option menu; submitLogin hands it to handleMessage, so its selected label decides the
	 * action.
	 */
	private OptionMenu softKeyMenu;

	public LoginPage(Screen context, int x, int y, int width, int height) {
		super(context, x, y, width, height, null);
		Record[] users = FetionContext.getFetionAgent().getRecords(9);
		// Only the first user record is reloaded, and only when at least one exists.
		if (users != null && users.length > 0) {
			UserInfo user = (UserInfo) users[0];
			user.reload();
		}
		String savedAccount = null;
		String savedPassword = null;
		ConfigEntry accountConfig = (ConfigEntry) FetionContext.getFetionAgent().getConfig(ConfigKeys.ACCOUNT, 10);
		ConfigEntry passwordConfig = (ConfigEntry) FetionContext.getFetionAgent().getConfig(ConfigKeys.PASSWORD, 10);
		// A missing entry leaves the saved string null, which is passed to setText unchanged.
		if (accountConfig != null) {
			savedAccount = accountConfig.getValue();
		}
		if (passwordConfig != null) {
			savedPassword = passwordConfig.getValue();
		}
		int contentY = 0;
		// itemX is a sixth of the width. For width 240 it is 40, and each field is 240 - 80 + 10 =
		// 170 wide.
		int itemX = width / 3 >> 1;
		// The y given here is provisional; every item gets its final y from the setY calls below.
		accountLabel = new TextBlock(this, itemX, y, width, height, "手机号/飞信号", 2);
		addItem(accountLabel);
		accountField = new TextBox(this, "", "", itemX, 0, width - (itemX << 1) + 10, height);
		accountField.setInputType(Resources.getInputType(TextField.PHONENUMBER));
		accountField.setText(savedAccount);
		addItem(accountField);
		passwordLabel = new TextBlock(this, itemX, y, width, height, "登录密码", 2);
		addItem(passwordLabel);
		passwordField = new TextBox(this, "", null, itemX, 0, width - (itemX << 1) + 10, height);
		passwordField.setInputType(Resources.getInputType(TextField.PASSWORD));
		passwordField.setMaxLength(16);
		passwordField.setText(savedPassword);
		addItem(passwordField);
		// Links the account field to the password field as the next field.
		accountField.setNextField(passwordField);
		ConfigEntry autoLoginConfig = (ConfigEntry) FetionContext.getFetionAgent().getConfig(ResourceKeys.AUTO_LOGIN, 10);
		ConfigEntry invisibleLoginConfig = (ConfigEntry) FetionContext.getFetionAgent().getConfig(ResourceKeys.HIDDEN_LOGIN, 10);
		ConfigEntry soundConfig = (ConfigEntry) FetionContext.getFetionAgent().getConfig(ResourceKeys.SOUND, 10);
		ConfigEntry rememberPasswordConfig = (ConfigEntry) FetionContext.getFetionAgent().getConfig(ResourceKeys.REMEMBER_PASSWORD, 10);
		rememberPasswordBox = new CheckBox(this, 0, 0, width, height, "记住密码");
		// Subtraction binds tighter than the shift, so this is (width - boxWidth) / 2. For
		// example, 240 and 100 give 70.
		rememberPasswordBox.setX(width - rememberPasswordBox.getWidth() >> 1);
		addItem(rememberPasswordBox);
		// Remember-password is checked when no entry exists. The other boxes are only ever
		// switched on here, by a stored "true".
		if (rememberPasswordConfig != null) {
			if ("true".equals(rememberPasswordConfig.getValue())) {
				rememberPasswordBox.checked = true;
			} else {
				rememberPasswordBox.checked = false;
			}
		} else {
			rememberPasswordBox.checked = true;
		}
		autoLoginBox = new CheckBox(this, 0, 0, width, height, "自动登录");
		autoLoginBox.setX(width - autoLoginBox.getWidth() >> 1);
		autoLoginBox.linkedBox = rememberPasswordBox;
		addItem(autoLoginBox);
		if (autoLoginConfig != null) {
			if ("true".equals(autoLoginConfig.getValue())) {
				autoLoginBox.checked = true;
			}
		}
		invisibleLoginBox = new CheckBox(this, 0, 0, width, height, "隐身登录");
		invisibleLoginBox.setX(width - invisibleLoginBox.getWidth() >> 1);
		addItem(invisibleLoginBox);
		if (invisibleLoginConfig != null) {
			if ("true".equals(invisibleLoginConfig.getValue())) {
				invisibleLoginBox.checked = true;
			}
		}
		muteLoginBox = new CheckBox(this, 0, 0, width, height, "静音登录");
		muteLoginBox.setX(width - muteLoginBox.getWidth() >> 1);
		// The stored sound value is inverted against the box: a stored "false" checks it, and
		// saving writes the negation back.
		if (soundConfig != null) {
			if ("false".equals(soundConfig.getValue())) {
				muteLoginBox.checked = true;
			}
		}
		addItem(muteLoginBox);
		resetPasswordLink = new Link(this, 0, 0, "重置密码");
		resetPasswordLink.setX(width - resetPasswordLink.getWidth() >> 1);
		resetPasswordLink.focusOrder = 1;
		addItem(resetPasswordLink);
		int inputHeight = accountField.getHeight();
		// Spare height is what remains after the labels, two inputs of the account field's height,
		// four check boxes of the auto-login box's height, the link and the bottom bar.
		int remainingSpace = contentHeight - accountLabel.getHeight() - passwordLabel.getHeight() - (inputHeight << 1) - autoLoginBox.getHeight() * 4 - resetPasswordLink.getHeight() - BasePage.getBottomBarHeight();
		// center the form vertically when there is spare room
		if (remainingSpace > 0) {
			// Half the spare goes above the form, e.g. 100 px spare puts the account label at 50.
			contentY += (remainingSpace >> 1);
		}
		accountLabel.setY(contentY);
		contentY += accountLabel.getHeight();
		accountField.setY(contentY);
		contentY += accountField.getHeight();
		passwordLabel.setY(contentY);
		contentY += passwordLabel.getHeight();
		passwordField.setY(contentY);
		contentY += passwordField.getHeight();
		rememberPasswordBox.setY(contentY);
		contentY += rememberPasswordBox.getHeight();
		autoLoginBox.setY(contentY);
		contentY += autoLoginBox.getHeight();
		invisibleLoginBox.setY(contentY);
		contentY += invisibleLoginBox.getHeight();
		muteLoginBox.setY(contentY);
		contentY += muteLoginBox.getHeight();
		resetPasswordLink.setY(contentY);
		// layoutItems runs after every item has its final y.
		layoutItems();
		setLeftLabel("返回");
		setRightLabel("选项");
		softKeyMenu = new OptionMenu(this, 0, 500, 0, OptionMenu.getLineHeight(2));
		softKeyMenu.addOption("登录", false);
		softKeyMenu.addOption("清除登录信息", false);
		// The menu sits directly above the bottom bar at the foot of the screen.
		softKeyMenu.setY(Fetion.getScreenHeight() - BasePage.getBottomBarHeight() - softKeyMenu.getHeight());
		// A type-102 request with no payload is sent each time the page is built.
		HttpRequest request = new HttpRequest(102, null);
		FetionContext.getFetionAgent().sendRequest(request);
	}

	/**
	 * Message 114 re-dispatches message 33 with this page, 112 is ignored, and 102 is a menu
	 * selection read from the "object" param. All other types go to BasePage.
	 */
	public final void handleMessage(Message message) {
		switch (message.type) {
		case 114:
			handleMessage(createMessage(33, this));
			break;
		case 112:
			break;
		default:
			super.handleMessage(message);
			break;
		case 102:
			OptionMenu menu = (OptionMenu) message.getParam("object");
			String selected = menu.getSelectedLabel();
			if ("登录".equals(selected)) {
				// Checks run in order: empty account, then an account Resources does not accept,
				// then empty password. Each failure shows a cancel floater, focuses the field and
				// saves nothing.
				if (accountField != null && Resources.isEmpty(accountField.getText())) {
					Floater floater = new Floater(this, 1, null, null, "取消", new Message(11), "帐号不能为空，请输入！");
					getOwner().sendMessage(wrapFloater(floater));
					focusItem(accountField);
					return;
				} else if (accountField != null && !Resources.isRegisteredAccount(accountField.getText())) {
					Floater floater = new Floater(this, 1, null, null, "取消", new Message(11), "请输入已开通飞信的移动手机号或飞信号。");
					getOwner().sendMessage(wrapFloater(floater));
					focusItem(accountField);
					return;
				}
				// Settings are written only once the password is non-empty. The password is saved
				// separately as its text, or as "" when remember is off.
				if (!Resources.isEmpty(passwordField.getText())) {
					ConfigEntry[] configEntries = new ConfigEntry[4];
					configEntries[0] = new ConfigEntry(ResourceKeys.AUTO_LOGIN, String.valueOf(autoLoginBox.checked));
					configEntries[1] = new ConfigEntry(ResourceKeys.HIDDEN_LOGIN, String.valueOf(invisibleLoginBox.checked));
					// Sound is stored as the negation of mute, e.g. mute checked stores "false".
					configEntries[2] = new ConfigEntry(ResourceKeys.SOUND, String.valueOf(!muteLoginBox.checked));
					if (rememberPasswordBox.checked) {
						ConfigEntry passwordEntry = new ConfigEntry(ConfigKeys.PASSWORD, passwordField.getText());
						FetionContext.getFetionAgent().setConfig(passwordEntry, 10);
					} else {
						ConfigEntry clearEntry = new ConfigEntry(ConfigKeys.PASSWORD, "");
						FetionContext.getFetionAgent().setConfig(clearEntry, 10);
					}
					configEntries[3] = new ConfigEntry(ResourceKeys.REMEMBER_PASSWORD, String.valueOf(rememberPasswordBox.checked));
					FetionContext.getFetionAgent().setConfig(configEntries, 10);
					// Message 28 is handled locally before the login message goes to the owner.
					handleMessage(createMessage(28, null));
					Hashtable loginData = new Hashtable();
					loginData.put("account", accountField.getText());
					loginData.put("password", passwordField.getText());
					loginData.put("nettype", Resources.toInteger(3));
					StatsReporter.report(74);
					Message loginMessage = new Message(101);
					loginMessage.setParam("object", loginData);
					getOwner().sendMessage(loginMessage);
				} else {
					Floater floater = new Floater(this, 1, null, null, "取消", new Message(11), "密码不能为空，请输入！");
					getOwner().sendMessage(wrapFloater(floater));
					focusItem(passwordField);
					return;
				}
			} else if ("清除登录信息".equals(selected)) {
				// Clearing empties both fields and the stored account, then clearSavedLogin resets
				// the password and the boxes.
				accountField.setText("");
				passwordField.setText("");
				ConfigEntry emptyAccount = new ConfigEntry(ConfigKeys.ACCOUNT, "");
				FetionContext.getFetionAgent().setConfig(emptyAccount, 10);
				clearSavedLogin();
			}
			break;
		}
	}

	/**
	 * Empties the stored password and resets the boxes to unchecked, except remember-password,
	 * which is checked. The box states are not written to config here; login or saveAndExit stores
	 * them later.
	 */
	public final void clearSavedLogin() {
		ConfigEntry emptyPassword = new ConfigEntry(ConfigKeys.PASSWORD, "");
		FetionContext.getFetionAgent().setConfig(emptyPassword, 10);
		autoLoginBox.checked = false;
		invisibleLoginBox.checked = false;
		muteLoginBox.checked = false;
		rememberPasswordBox.checked = true;
	}

	protected final void submitLogin() {
		// Goes through the same menu path as a selection, so the menu's current label decides the
		// action.
		handleMessage(createMenuMessage(softKeyMenu));
	}

	/**
	 * Saves only the four check-box settings, not the account or password, then sends message 0 to
	 * the owner.
	 */
	protected final void saveAndExit() {
		ConfigEntry[] configEntries = new ConfigEntry[4];
		configEntries[0] = new ConfigEntry(ResourceKeys.AUTO_LOGIN, String.valueOf(autoLoginBox.checked));
		configEntries[1] = new ConfigEntry(ResourceKeys.HIDDEN_LOGIN, String.valueOf(invisibleLoginBox.checked));
		configEntries[2] = new ConfigEntry(ResourceKeys.SOUND, String.valueOf(!muteLoginBox.checked));
		configEntries[3] = new ConfigEntry(ResourceKeys.REMEMBER_PASSWORD, String.valueOf(rememberPasswordBox.checked));
		FetionContext.getFetionAgent().setConfig(configEntries, 10);
		getOwner().sendMessage(createMessage(0, null));
	}
}
