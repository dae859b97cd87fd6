/*
 * Runs the whole program from start to logout against a ServerStandIn server, driving it through
 * ProgramTestBase with key codes, pointer releases and page events. It checks pages, dialogs,
 * saved settings and device calls. Second phones are plain FetionAgent instances built by client
 * and logged in to the same server. say lets them send text that the program then receives, and
 * each test that creates them sends each an empty 364 request before it ends. Saved settings are
 * read back from type 10 records through config, and vibrate calls are counted by a device proxy
 * installed once for the class.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import standin.ServerStandIn;

/** The program as the MIDlet builds it, against the server stand-in. */
public class ProgramTest extends ProgramTestBase {
    /**
     * Counts vibrate calls for the whole class run, so a test compares against the count read
     * before its own event, never against zero.
     */
    private static final AtomicInteger vibrations = new AtomicInteger();

    @BeforeClass
    public static void setUpPhone() throws Exception {
        phone("李四,13800000002\n王五,13800000003\n小明,13912345678\n");
        Device device = DeviceFactory.getDevice();
        // Every Device call is forwarded unchanged to the device that was in place before, and
        // calls named vibrate are counted first. The proxy stays as the factory's device after the
        // class.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class}, (p, m, a) -> {
            if (m.getName().equals("vibrate")) {
                vibrations.incrementAndGet();
            }
            return m.invoke(device, a);
        }));
    }

    /**
     * The saved value for key from the agent's type 10 records, or null when none is stored.
     */
    private String config(String key) {
        Record entry = agent.getRecord(key, 10);
        return entry == null ? null : ((ConfigEntry) entry).getValue();
    }

    /** A returning user who has matched the phone book logs in from the home page. */
    private void startLoggedIn() throws Exception {
        start(RETURNING);
        login();
    }

    /** The phone's own account, 张三, logs in with 一键登录. */
    private void oneKeyLogin() throws Exception {
        start(RETURNING);
        // No account or password is typed: key 11 on the home page leads to RecentPage, and the
        // login itself is awaited separately.
        keys(11);
        untilPage(RecentPage.class);
        until("logged in", program::isLoggedIn);
    }

    /** A second client of the stand-in, logged in as account (with 孙七's verification code, which the others ignore). */
    private static FetionAgent client(String account, String password) throws Exception {
        // Sends two login requests, passing securCode 8888 on the second. Only the second reply is
        // checked for 200; the first is just awaited.
        FetionAgent other = new FetionAgent();
        BlockingQueue<HttpRequest> replies = new LinkedBlockingQueue<>();
        HttpRequest login = new HttpRequest(201, replies::add);
        login.put("login_access", 3);
        login.put("user_name", account);
        login.put("user_pwd", password);
        other.send(login);
        replies.poll(10, TimeUnit.SECONDS);
        HttpRequest enter = new HttpRequest(301, replies::add);
        enter.put("securCode", "8888");
        other.send(enter);
        assertEquals(200, replies.poll(10, TimeUnit.SECONDS).getResponseCode());
        return other;
    }

    /** The client sends text to its contact id. */
    private static void say(FetionAgent client, String id, String text) {
        // Sent with no listener, so no reply is collected. The conversation is the client's own
        // one for its contact record with that id.
        HttpRequest message = new HttpRequest(316, null);
        message.put("msg_content", text);
        message.put("conversation", client.getConversation((Contact) client.getRecord(id, 0)));
        client.send(message);
    }

    private String[] texts() throws Exception {
        // Each item's text is read from a ListItem, and any other item is read as a TextBlock.
        String[] texts = new String[page().size()];
        for (int i = 0; i < texts.length; i++) {
            Item item = page().getItem(i);
            texts[i] = item instanceof ListItem ? ((ListItem) item).getText() : ((TextBlock) item).getText();
        }
        return texts;
    }

    @Test
    public void startShowsTheHomePageWithBannerAndClock() throws Exception {
        start();
        assertTrue(page() instanceof HomePage);
        assertSame(((DisplayController) field(program, "displayModule")).mainScreen, Display.getDisplay(midlet).getCurrent());
        // Painting once into an off-screen image of the program's size sets pageTitle, which on
        // the home page must read as a clock such as 09:30.
        Image screen = Image.createImage(program.width, program.height);
        program.paint(screen.getGraphics(), 0, true);
        assertTrue(((String) field(program, "pageTitle")).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void keyZeroChangesAndSavesThePalette() throws Exception {
        start();
        // Key 0 moves to the next palette and saves its index as a string under SKIN_INDEX. Six
        // more presses bring it back to "0" and the first color, so seven presses make a full
        // cycle.
        int classic = SplashCanvas.colorAt(0);
        keys(0);
        assertEquals("1", config(ResourceKeys.SKIN_INDEX));
        assertNotEquals(classic, SplashCanvas.colorAt(0));
        keys(0, 0, 0, 0, 0, 0);
        assertEquals("0", config(ResourceKeys.SKIN_INDEX));
        assertEquals(classic, SplashCanvas.colorAt(0));
    }

    @Test
    public void theSavedPaletteIsTheOneANewStartShows() throws Exception {
        start();
        keys(0, 0);
        int chosen = SplashCanvas.colorAt(0);
        launch();
        assertEquals(chosen, SplashCanvas.colorAt(0));
    }

    @Test
    public void loginFromTheLoginPageReachesTheRecentPageOrIsRefused() throws Exception {
        start(RETURNING);
        keys(17, 11);
        untilPage(LoginPage.class);
        // Each row holds an account, a password and the expected dialog. These dialogs are read at
        // once with dialog(), not awaited, and key 13 must close each one.
        String[][] refused = {{"", "pass5", "帐号不能为空，请输入！"}, {"12ab", "pass5", "请输入已开通飞信的移动手机号或飞信号。"},
                {"13800000005", "", "密码不能为空，请输入！"}};
        for (String[] attempt : refused) {
            submit(attempt[0], attempt[1]);
            assertEquals(attempt[2], dialog());
            keys(13);
            assertNull(dialog());
        }
        // A wrong password needs the server, so its dialog is awaited; key 11 then leads back to
        // the login page.
        submit("13800000005", "wrong");
        untilDialog("密码错误，请重新输入！");
        keys(11);
        untilPage(LoginPage.class);
        // this account is asked for a verification code
        submit("13800000005", "pass5");
        untilPage(VerifyCodePage.class);
        ((TextBox) page().getItem(0)).setText("1234");
        // Item 0 of VerifyCodePage is the code field. 1234 is refused, then key 11 and 8888 let
        // the login through and leave the account and password saved.
        keys(12);
        untilDialog("验证码输入有误，请重新输入");
        keys(11);
        ((TextBox) page().getItem(0)).setText("8888");
        keys(12);
        untilPage(RecentPage.class);
        assertEquals("孙七", FetionPageContainer.getCurrentUser());
        assertEquals("true", config(ResourceKeys.REMEMBER_PASSWORD));
        assertEquals("pass5", config(ConfigKeys.PASSWORD));
        assertEquals("13800000005", config(ConfigKeys.ACCOUNT));
    }

    @Test
    public void aHiddenLoginStaysHiddenThroughTheVerificationCode() throws Exception {
        start(RETURNING);
        keys(17, 11);
        untilPage(LoginPage.class);
        ((CheckBox) page().getItem(6)).checked = true;
        // Item 6 of the login page is a CheckBox, set directly before submitting. With it set, a
        // second client sees contact 100005 at presence 0 once the login is through.
        submit("13800000005", "pass5");
        untilPage(VerifyCodePage.class);
        ((TextBox) page().getItem(0)).setText("8888");
        keys(12);
        untilPage(RecentPage.class);
        FetionAgent friend = client("13800000001", "pass1");
        assertEquals(0, ((Contact) friend.getRecord("100005", 0)).getPresence());
        friend.send(new HttpRequest(364, null));
    }

    @Test
    public void oneKeyLoginLogsInThePhonesAccountOrIsRefusedWithoutIt() throws Exception {
        Path data = Files.createTempFile("data", ".txt");
        // The server data is copied without its phone| lines to a temp file, and a second server
        // started on that file makes one-key login fail with a dialog.
        Files.write(data, Files.readAllLines(Paths.get("stubs/standin/server-data.txt")).stream()
                .filter(line -> !line.startsWith("phone|")).collect(Collectors.toList()));
        server = ServerStandIn.start(0, data.toString());
        start(url(server), RETURNING);
        keys(11);
        untilDialog("登录失败！\n一键登录接入点只支持cmwap,或使用\"输入密码登录\"。");
        logOff();
        oneKeyLogin();
        assertEquals("张三", FetionPageContainer.getCurrentUser());
    }

    @Test
    public void afterAOneKeyLoginTheUpgradeNoticeIsASystemConversation() throws Exception {
        oneKeyLogin();
        // The notice arrives after login, so the test waits for the first row to start with it
        // before opening that row as a chat.
        until("notice", () -> texts()[0].startsWith("飞信又出新版本了"));
        keys(11);
        MessageList text = (MessageList) field(untilPage(ChatPage.class), "messageList");
        assertTrue(text.getSelectedEntry().getContentText().contains("新版本"));
    }

    @Test
    public void clearingTheSavedLoginEmptiesTheFormAndThePassword() throws Exception {
        start(ConfigKeys.ACCOUNT, "13800000001", ConfigKeys.PASSWORD, "pass1");
        keys(17, 11);
        untilPage(LoginPage.class);
        BasePage login = page();
        assertEquals("pass1", ((TextBox) login.getItem(3)).getText());
        keys(13, 17, 11);
        // Both settings must be empty strings. A missing one would read null, and concatenating
        // two nulls gives "nullnull", so cleared and removed values are told apart.
        assertEquals("", ((TextBox) login.getItem(1)).getText() + ((TextBox) login.getItem(3)).getText());
        assertEquals("", config(ConfigKeys.ACCOUNT) + config(ConfigKeys.PASSWORD));
    }

    @Test
    public void aSavedLoginLogsInAtStart() throws Exception {
        // With AUTO_LOGIN, a network type, an account, a password and both the first-login and
        // phone-book flags saved, start alone reaches RecentPage.
        start(ResourceKeys.AUTO_LOGIN, "true", ConfigKeys.NETWORK_TYPE, "3", ConfigKeys.ACCOUNT, "13800000001",
                ConfigKeys.PASSWORD, "pass1", ConfigKeys.FIRST_LOGIN, "true", ConfigKeys.PIM_MATCHED, "1");
        untilPage(RecentPage.class);
        assertEquals("张三", FetionPageContainer.getCurrentUser());
    }

    @Test
    public void anUnregisteredAccountAgreesRegistersAndLogsIn() throws Exception {
        start(RETURNING);
        keys(17, 11);
        untilPage(LoginPage.class);
        // Account 13800000004 goes through WhatsNewPage, whose second item holds the expected
        // text. Key 12 accepts, and the program lands on RecentPage followed by a dialog.
        submit("13800000004", "pass4");
        untilPage(WhatsNewPage.class);
        assertTrue(texts()[1].contains("欢迎使用本服务"));
        keys(12);
        untilPage(RecentPage.class);
        untilDialog("欢迎您使用飞信，是否填写您的个人资料?");
    }

    @Test
    public void theFirstLoginWelcomesAndMatchesThePhoneBook() throws Exception {
        // A plain start, without RETURNING, so the first login passes through MobileMatchPage,
        // where key 12 starts matching.
        start();
        keys(17, 11);
        untilPage(LoginPage.class);
        submit("13800000001", "pass1");
        untilPage(MobileMatchPage.class);
        keys(12);
        untilDialog("匹配手机通讯录，方便找到正在使用飞信的手机联系人。");
        assertTrue(page() instanceof RecentPage);
        // Keys 11, 15, 15 close the dialog and reach a ContactListPage whose title changes once
        // matching ends. The page then lists three rows in group 0, one per phone book entry, and
        // PIM_MATCHED is saved as "1".
        keys(11, 15, 15);
        ContactListPage phoneBook = (ContactListPage) page();
        until("matched", () -> phoneBook.titleBlock.getText().startsWith("匹配完成"));
        assertEquals("匹配完成，1位联系人正在使用飞信", phoneBook.titleBlock.getText());
        assertEquals(3, phoneBook.list.getItems("0").length);
        assertEquals("1", config(ConfigKeys.PIM_MATCHED));
    }

    @Test
    public void headerIconsToggleVibrateAndSoundAndTheBadgeOrFiveLeadToContacts() throws Exception {
        startLoggedIn();
        // x is 8/9 of the width less 10, and y is half of fontHeight + 2 - 9, rounded down, plus
        // 2, because + and - bind tighter than >>. With width 240 and fontHeight 16, x = 213 - 10
        // = 203 and y = 4 + 2 = 6. The sound icon is 14 pixels further left.
        int x = program.width * 8 / 9 - 10, y = (Screen.fontHeight + 2 - 9 >> 1) + 2;
        // Each release flips the setting, so two releases return it to "true".
        program.handlePointerReleased(x, y);
        assertEquals("false", config(ResourceKeys.VIBRATE));
        program.handlePointerReleased(x, y);
        assertEquals("true", config(ResourceKeys.VIBRATE));
        program.handlePointerReleased(x - 14, y);
        assertEquals("false", config(ResourceKeys.SOUND));
        program.handlePointerReleased(x - 14, y);
        assertEquals("true", config(ResourceKeys.SOUND));
        FetionAgent friend = client("13800000002", "pass2");
        say(friend, "100001", "你好");
        until("unread", () -> (Integer) field(program, "unreadCount") == 1);
        keys(5);
        assertTrue(page() instanceof ContactPage);
        friend.send(new HttpRequest(364, null));
    }

    @Test
    public void noticesOfMessagesPresenceLoginElsewhereAndALostConnection() throws Exception {
        startLoggedIn();
        keys(14);
        FetionAgent friend = client("13800000002", "pass2");
        // Key 14 shows the page whose rows include the friend's online line, and the test waits
        // for it before the friend speaks.
        until("friend online", () -> Arrays.asList(texts()).contains("李四 在线"));
        int before = vibrations.get();
        say(friend, "100001", "在吗");
        until("vibration", () -> vibrations.get() > before);
        // The session id is kept so the test can tell, once the server forgets it, when the agent
        // holds a new one.
        String session = (String) field(agent, "session");
        // the server forgets the session, so the next poll fails
        HttpURLConnection c = (HttpURLConnection) url(server).openConnection();
        c.setDoOutput(true);
        // A form post of type 307 with this session, sent straight to the server instead of
        // through the program.
        c.getOutputStream().write(("type=307&session=" + session).getBytes());
        assertEquals(200, c.getResponseCode());
        until("reconnected", () -> !session.equals(field(agent, "session")));
        FetionAgent elsewhere = client("13800000001", "pass1");
        untilDialog("您已从其他客户端登录");
        friend.send(new HttpRequest(364, null));
        elsewhere.send(new HttpRequest(364, null));
    }

    @Test
    public void aLostServerIsTriedThreeTimesThenRetryLogsInAgain() throws Exception {
        startLoggedIn();
        // field returns the program's own array, so filling it sets every retry delay to 100 for
        // this test. The values are copied back from a clone in finally, so later tests get the
        // real delays.
        int[] delays = (int[]) field(program, "RETRY_DELAYS");
        int[] kept = delays.clone();
        Arrays.fill(delays, 100);
        try {
            int port = server.getAddress().getPort();
            // Stopping the server makes the connection fail. After three tries, retryCount stays
            // at 3 and the failure dialog shows.
            server.stop(0);
            untilDialog("服务器连接失败");
            assertEquals(3, field(program, "retryCount"));
            // The server comes back on the same port, so the URL the program holds works again.
            // Key 11 retries, polling restarts and retryCount goes back to 0.
            server = ServerStandIn.start(port, "stubs/standin/server-data.txt");
            keys(11);
            untilPage(RecentPage.class);
            until("polling", () -> field(agent, "pollTask") != null);
            assertEquals(0, field(program, "retryCount"));
        } finally {
            System.arraycopy(kept, 0, delays, 0, kept.length);
        }
    }

    @Test
    public void openingAChatReadsItAndShowsEachMessageOnce() throws Exception {
        startLoggedIn();
        FetionAgent friend = client("13800000002", "pass2");
        say(friend, "100001", "hello1");
        until("unread", () -> (Integer) field(program, "unreadCount") == 1);
        // Opening the chat clears both the conversation's and the program's unread counts. A
        // message arriving while the chat is open joins its list, which then holds two entries,
        // not three.
        keys(11);
        ChatPage chat = untilPage(ChatPage.class);
        assertEquals(0, ((Conversation) field(chat, "conversation")).getUnreadCount());
        assertEquals(0, field(program, "unreadCount"));
        say(friend, "100001", "hello2");
        MessageList messages = (MessageList) field(chat, "messageList");
        until("shown", () -> "hello2".equals(messages.getSelectedEntry().getContentText()));
        assertEquals(2, ((java.util.Vector<?>) field(messages, "entries")).size());
        friend.send(new HttpRequest(364, null));
    }

    @Test
    public void afterAOneKeyLoginAChatsHistoryShowsItsMessages() throws Exception {
        oneKeyLogin();
        FetionAgent friend = client("13800000002", "pass2");
        say(friend, "100001", "上周的书");
        until("message", () -> texts()[0].startsWith("李四"));
        keys(11);
        ChatPage chat = untilPage(ChatPage.class);
        send(chat, "好的");
        // Two messages mean the reply is stored. Keys 12, 17, 11 then open the history NewsPage:
        // entry 0 is the friend's message, and the selected entry's value starts with the user's
        // nickname and a space.
        until("sent", () -> ((Conversation) field(chat, "conversation")).getMessages().length == 2);
        keys(12, 17, 11);
        MessageList history = (MessageList) untilPage(NewsPage.class).getItem(0);
        assertEquals("上周的书", ((ImageTextItem) ((java.util.Vector<?>) field(history, "entries")).get(0)).getContentText());
        assertTrue(history.getSelectedEntry().getValue().startsWith("张三 "));
        friend.send(new HttpRequest(364, null));
    }

    /** Opens the chat with the contact or group whose row on the contacts tab starts with name. */
    private ChatPage openFromContacts(String name) throws Exception {
        // Key 17 moves down once per row until the row at index i starts with name, so i matches
        // the focused row.
        keys(14);
        for (int i = 0; !texts()[i].startsWith(name); i++) {
            keys(17);
        }
        keys(11);
        return untilPage(ChatPage.class);
    }

    /** Types text in the chat's editor and sends it. */
    private void send(ChatPage chat, String text) throws Exception {
        // Key 11 is pressed before the editor is filled, and the page's own sendCommand is then
        // invoked directly.
        keys(11);
        javax.microedition.lcdui.TextBox input = (javax.microedition.lcdui.TextBox) field(chat, "inputBox");
        input.setString(text);
        chat.commandAction((Command) field(chat, "sendCommand"), input);
    }

    @Test
    public void aChatFromTheContactsSendsToAndReceivesFromAnotherClient() throws Exception {
        startLoggedIn();
        FetionAgent friend = client("13800000002", "pass2");
        ChatPage chat = openFromContacts("李四");
        send(chat, "周末见");
        // The friend's type 5 records stay null until its first conversation arrives, hence the
        // null check.
        until("received", () -> friend.getRecords(5) != null
                && "周末见".equals(((Conversation) friend.getRecords(5)[0]).getMessages()[0].getContent()));
        say(friend, "100001", "好的");
        MessageList messages = (MessageList) field(chat, "messageList");
        until("shown", () -> "好的".equals(messages.getSelectedEntry().getContentText()));
        assertEquals("周末见", ((Conversation) field(chat, "conversation")).getMessages()[0].getContent());
        friend.send(new HttpRequest(364, null));
    }

    @Test
    public void anInvitedFriendMakesOneMultiPersonChatOnEveryMemberAndTheFriendsOwnChatStaysOneToOne() throws Exception {
        startLoggedIn();
        FetionAgent li = client("13800000002", "pass2");
        FetionAgent sun = client("13800000005", "pass5");
        ChatPage chat = openFromContacts("李四");
        Conversation call = (Conversation) field(chat, "conversation");
        // Event 122 opens the invite list, and keys 11, 12 pick the one friend offered, bringing
        // the open conversation's member count to 2.
        chat.handleEvent(new Message(122));
        untilPage(SmsListPage.class);
        keys(11, 12);
        until("invited", () -> call.getMemberCount() == 2);
        send(chat, "一起吃饭");
        until("received", () -> li.getRecords(5) != null && sun.getRecords(5) != null);
        Conversation atLi = (Conversation) li.getRecords(5)[0];
        Conversation atSun = (Conversation) sun.getRecords(5)[0];
        // All three sides share one callId. On the friend's side, the peer is the inviting account
        // and the invitee is listed as a member.
        assertEquals(call.getCallId(), atLi.getCallId());
        assertEquals(call.getCallId(), atSun.getCallId());
        assertEquals("sip:100001", atLi.getPeerId());
        assertEquals("孙七", atLi.getMember("sip:100005").getName());
        // The friend answers with callid and its own conversation. The program's conversation and
        // the invitee's each reach two messages, and the program still keeps a single
        // conversation.
        HttpRequest reply = new HttpRequest(316, null);
        reply.put("msg_content", "好啊");
        reply.put("callid", atLi.getCallId());
        reply.put("conversation", atLi);
        li.send(reply);
        until("reply", () -> call.getMessages().length == 2 && atSun.getMessages().length == 2);
        assertEquals("好啊", call.getMessages()[1].getContent());
        assertEquals(1, agent.getRecords(5).length);
        // Keys 12, 16, 11 reach ContactPage, and key 11 opens the friend's own chat: a different
        // object with one member.
        keys(12, 16, 11);
        assertTrue(page() instanceof ContactPage);
        keys(11);
        ChatPage own = untilPage(ChatPage.class);
        assertNotSame(call, field(own, "conversation"));
        assertEquals(1, ((Conversation) field(own, "conversation")).getMemberCount());
        li.send(new HttpRequest(364, null));
        sun.send(new HttpRequest(364, null));
    }

    @Test
    public void aGroupPickedOnTheContactsPageOpensItsChatDetailsMembersAndGroupSms() throws Exception {
        startLoggedIn();
        ChatPage chat = openFromContacts("读书会");
        // Keys 12, 11 open ClusterInfoPage, whose TextBoxes 1, 3 and 6 are checked, item 3 joining
        // two category names with a dash. Key 12 returns to the same chat.
        keys(12, 11);
        untilPage(ClusterInfoPage.class);
        assertEquals("读书会", ((TextBox) page().getItem(1)).getText());
        assertEquals("生活-读书", ((TextBox) page().getItem(3)).getText());
        assertEquals("本周六下午见", ((TextBox) page().getItem(6)).getText());
        keys(12);
        assertSame(chat, page());
        Conversation group = (Conversation) field(chat, "conversation");
        // Event 123 switches a group conversation between types 2 and 5.
        chat.handleEvent(new Message(123));
        assertEquals(5, group.getType());
        chat.handleEvent(new Message(123));
        assertEquals(2, group.getType());
        keys(12, 17, 11);
        assertEquals("李四", ((TextBlock) untilPage(PicturePage.class).getItem(1)).getText());
    }

    @Test
    public void aGroupMessageArrivesInThatGroupsConversationOnAnotherMember() throws Exception {
        startLoggedIn();
        FetionAgent member = client("13800000002", "pass2");
        send(openFromContacts("读书会"), "周六带书");
        until("received", () -> member.getRecords(5) != null);
        // On the member's side the message lands in a type 2 conversation keyed by the group's sip
        // URI, with the sender's nickname and one unread message.
        Conversation group = (Conversation) member.getRecords(5)[0];
        assertEquals("sip:g200001", group.getPeerId());
        assertEquals(2, group.getType());
        assertEquals("张三", group.getMessages()[0].getSenderName());
        assertEquals("周六带书", group.getMessages()[0].getContent());
        assertEquals(1, group.getUnreadCount());
        member.send(new HttpRequest(364, null));
    }

    @Test
    public void suggestionsAndWhoIsOnlineAreAddedAsFriends() throws Exception {
        startLoggedIn();
        // 13800000003 is online on a second client, so it appears on the page opened by keys 15,
        // 17, 11. Rows arrive later as ContactItems, so the test waits for the first item's type.
        FetionAgent online = client("13800000003", "pass3");
        keys(15, 17, 11);
        untilPage(SuggestedFriendsPage.class);
        until("online", () -> page().getItem(0) instanceof ContactItem);
        assertEquals("王五", ((ContactItem) page().getItem(0)).contact.getName());
        keys(13);
        untilPage(SettingsPage.class);
        online.send(new HttpRequest(364, null));
        logOff();
        startLoggedIn();
        keys(15, 11);
        untilPage(SuggestedFriendsPage.class);
        until("suggestions", () -> page().getItem(0) instanceof ContactItem);
        // After key 13 the friend count must reach 2 plus the number of rows, for example 5 with
        // three rows.
        int suggested = page().size();
        keys(13);
        until("friends", () -> agent.getRecords(0).length == 2 + suggested);
    }

    @Test
    public void aGroupSearchShowsTheGroupsFound() throws Exception {
        startLoggedIn();
        keys(15);
        ((TextBox) page().getItem(4)).setText("没有这个群");
        // Item 4 of the tab is the search field, and these keys run the search. No match brings a
        // dialog closed by key 11, and a matching word lists exactly one group.
        keys(17, 17, 17, 17, 17, 11);
        untilDialog("没有符合搜索条件的群。");
        keys(11);
        ((TextBox) page().getItem(4)).setText("读书");
        keys(11);
        untilPage(GroupSearchResultPage.class);
        assertArrayEquals(new String[] {"读书会"}, texts());
    }

    @Test
    public void logoutReturnsHomeAndExitEndsTheProgram() throws Exception {
        startLoggedIn();
        // Key 12 logs out to HomePage, and key 13 there ends the program, as the MIDlet's
        // destroyed field shows.
        keys(12);
        untilPage(HomePage.class);
        keys(13);
        assertTrue((Boolean) field(midlet, "destroyed"));
    }

    @Test
    public void theWeatherTabShowsTheForecastFromThreeFriendsOnAndTheNoticeBefore() throws Exception {
        startLoggedIn();
        keys(15, 15, 15);
        WeatherPage weather = (WeatherPage) page();
        // Services in group 1 are awaited first. With two friends, group 0 holds only the notice
        // row.
        until("services", () -> weather.itemList.getItems("1").length > 0);
        ListItem[] rows = weather.itemList.getItems("0");
        assertEquals(1, rows.length);
        assertEquals("您的好友数超过三个人才可以使用天气预报", rows[0].getText());
        // A third friend is added through the agent directly. Keys 14, 15 then leave the tab and
        // come back, and group 0 then holds four forecast rows.
        HttpRequest add = new HttpRequest(209, null);
        add.put("object", new String[][] {{"100003", null}});
        agent.send(add);
        until("a third friend", () -> agent.getRecords(0).length == 3);
        keys(14, 15);
        until("forecast", () -> weather.itemList.getItems("0").length == 4);
        assertTrue(weather.itemList.getItems("0")[0].getText().startsWith("[今天] 晴"));
    }
}
