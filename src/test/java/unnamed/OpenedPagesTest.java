/*
 * Runs the full program behind a small recording HTTP server, opening pages reached from a chat,
 * the login page, the weather tab and the phone book. Each test checks both the page shown and the
 * requests sent. The recorder parses each form-encoded request into a map, queues it in sent and
 * forwards it to standIn(), except type 231, which is answered with code 405 and never forwarded.
 * logOff stops each test's recorder and empties the queue, so no request carries over.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The pages that the chat, weather, login and friends pages open, in the program as the MIDlet builds it. */
public class OpenedPagesTest extends ProgramTestBase {
    /**
     * Filled by the recorder's handler thread and drained by the tests through sent(type).
     */
    private static final BlockingQueue<Map<String, String>> sent = new LinkedBlockingQueue<>();
    private static HttpServer recorder;

    @BeforeClass
    public static void setUpPhone() throws Exception {
        phone("李四,13800000002\n小明,13912345678\n");
    }

    /** A fresh program behind a recorder of the requests it sends to the stand-in; the recorder refuses timed SMS. */
    @Before
    public void startBehindRecorder() throws Exception {
        URL standIn = standIn();
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> request = new HashMap<>();
            // The body is split on & and each pair on its first =, with both halves URL-decoded as
            // UTF-8. So a=1&b=x%3Dy gives a→1 and b→x=y.
            for (String pair : new String(body, UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                request.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
            sent.add(request);
            byte[] reply = "<r code=\"405\"></r>".getBytes(UTF_8);
            // Every type except 231 is posted byte for byte to standIn() and its reply body is
            // returned. Type 231 keeps the refusal set above, and the HTTP status is 200 either
            // way.
            if (!"231".equals(request.get("type"))) {
                HttpURLConnection c = (HttpURLConnection) standIn.openConnection();
                c.setDoOutput(true);
                c.getOutputStream().write(body);
                reply = c.getInputStream().readAllBytes();
            }
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        recorder.start();
        start(url(recorder), RETURNING);
    }

    @After
    @Override
    public void logOff() throws Exception {
        // The program logs off while the recorder is still up. Only then does the recorder stop
        // and the leftover requests get cleared.
        super.logOff();
        recorder.stop(0);
        sent.clear();
    }

    /** The next request of this type the program sent. */
    private static Map<String, String> sent(String type) throws Exception {
        // Requests of other types are taken off and dropped, so callers must ask for types in the
        // order they are sent. A 10-second gap with nothing ends the search.
        for (Map<String, String> request; (request = sent.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (type.equals(request.get("type"))) {
                return request;
            }
        }
        throw new AssertionError("no request " + type);
    }

    /** The chat as the contacts page opens it. */
    private ChatPage chat(Conversation conversation) throws Exception {
        // Builds Message 7 with target 8 and the conversation as object, hands it to handleCommand
        // and waits for the ChatPage.
        Message open = new Message(7);
        open.put("target", 8);
        open.put("object", conversation);
        program.handleCommand(open);
        return untilPage(ChatPage.class);
    }

    private ChatPage chat(String id) throws Exception {
        return chat(agent.getConversation((Contact) agent.getRecord(id, 0)));
    }

    /** The chat page's editor sends what it holds. */
    private static void send(ChatPage chat) throws Exception {
        // Invokes commandAction with the page's private sendCommand and inputBox, read through
        // field, instead of pressing keys.
        chat.commandAction((Command) field(chat, "sendCommand"), (TextBox) field(chat, "inputBox"));
    }

    @Test
    public void anEmoticonAndACharacterEmoticonEndUpInTheSentText() throws Exception {
        login();
        ChatPage chat = chat("100002");
        // Event 120 opens an SmsPage, and key 11 returns to the same chat; the next send carries
        // ":)". Event 145 then opens a MessagePage, where keys 17, 11 lead to "^o^".
        chat.handleEvent(new Message(120));
        untilPage(SmsPage.class);
        keys(11);
        assertSame(chat, page());
        send(chat);
        assertEquals(":)", sent("316").get("msg_content"));
        chat.handleEvent(new Message(145));
        untilPage(MessagePage.class);
        keys(17, 11);
        send(chat);
        assertEquals("^o^", sent("316").get("msg_content"));
    }

    @Test
    public void chosenFriendsReachTheInvitation() throws Exception {
        login();
        ChatPage chat = chat("100002");
        // Event 122 lists exactly one friend to invite, and keys 11, 12 choose it and return to
        // the chat. A 321 request names 100005, and the member joins the conversation only later,
        // hence the until.
        chat.handleEvent(new Message(122));
        SmsListPage friends = untilPage(SmsListPage.class);
        assertEquals(1, friends.size());
        keys(11, 12);
        assertSame(chat, page());
        assertEquals("100005", sent("321").get("conversation_atds"));
        until("invited", () -> ((Conversation) field(chat, "conversation")).getMember("sip:100005") != null);
    }

    @Test
    public void theSmsSwitchTurnsAFriendsChatIntoSmsAndBack() throws Exception {
        login();
        ChatPage chat = chat("100002");
        chat.handleEvent(new Message(123));
        assertEquals(3, chat.getConversationType());
        chat.handleEvent(new Message(123));
        assertEquals(1, chat.getConversationType());
    }

    @Test
    public void salutationsGiveEachMemberTheirOwnText() throws Exception {
        keys(17, 11);
        untilPage(LoginPage.class);
        submit("13800000006", "pass6");
        until("logged in", program::isLoggedIn);
        ChatPage chat = chat("100004");
        chat.handleEvent(new Message(122));
        SmsListPage friends = untilPage(SmsListPage.class);
        assertEquals("请选择群发短信的好友", friends.getTitle());
        // i counts the key 17 presses, so the row checked is the one focused after them. The loop
        // stops on the contact to add.
        for (int i = 0; !((ContactItem) friends.getItem(i)).contact.getName().equals("李四"); i++) {
            keys(17);
        }
        keys(11, 12);
        Conversation group = (Conversation) field(chat, "conversation");
        until("a group SMS of two", () -> group.getType() == 6 && group.getMemberCount() == 2);
        // Event 114 comes first. With the text in the editor, insertGroupCallCommand opens an
        // AlertPage of TextBoxes holding member names. The one for contact 100002 is renamed
        // before key 12 returns to the chat.
        chat.handleEvent(new Message(114));
        TextBox input = (TextBox) field(chat, "inputBox");
        input.setString("周末聚会");
        chat.commandAction((Command) field(chat, "insertGroupCallCommand"), input);
        BasePage salutations = untilPage(AlertPage.class);
        for (int i = 0; i < salutations.size(); i++) {
            unnamed.TextBox name = (unnamed.TextBox) salutations.getItem(i);
            if (name.getText().equals("李四")) {
                name.setText("老李");
            }
        }
        keys(12);
        assertSame(chat, page());
        send(chat);
        Map<String, String> request = sent("316");
        // Each member has its own key, muti_msg_content:<sip uri>. Removing the shared text leaves
        // that member's salutation: the renamed one for 100002 and the plain name for 100004.
        assertEquals("老李", request.get("muti_msg_content:sip:100002").replace("周末聚会", ""));
        assertEquals("赵六", request.get("muti_msg_content:sip:100004").replace("周末聚会", ""));

        input.setString("好");
        chat.commandAction((Command) field(chat, "insertGroupCallCommand"), input);
        untilPage(AlertPage.class);
        keys(12);
        // The editor is set again after the second alert closes, so the text sent for 100002
        // carries no salutation.
        input.setString("好");
        send(chat);
        assertEquals("好", sent("316").get("muti_msg_content:sip:100002"));
    }

    @Test
    public void aTimedSmsIsSentAndItsRefusalShown() throws Exception {
        login();
        ChatPage chat = chat("100002");
        // Event 142 opens a RingPage whose item 1 takes the text. Key 12 then sends type 231 to
        // receiver 100002, the recorder refuses it, and the chat shows the refusal dialog.
        chat.handleEvent(new Message(142));
        BasePage timed = untilPage(RingPage.class);
        ((unnamed.TextBox) timed.getItem(1)).setText("生日快乐");
        keys(12);
        Map<String, String> request = sent("231");
        assertEquals("生日快乐", request.get("msg_content"));
        assertEquals("100002", request.get("receivers"));
        assertSame(chat, page());
        untilDialog("没有设置定时短信的能力");
    }

    @Test
    public void historyListsTheConversationsMessages() throws Exception {
        login();
        // only one-key login users may see the history
        agent.saveRecord(new ConfigEntry(ConfigKeys.NETWORK_TYPE, "1"), 10);
        Contact friend = (Contact) agent.getRecord("100002", 0);
        Conversation conversation = agent.getConversation(friend);
        conversation.addMessage(new MessageRecord(1L, friend, "上周的话", null, 0, "李四", "sip:100002"), false);
        ChatPage chat = chat(conversation);
        // The message was put in with addMessage rather than sent. Keys 12, 17, 11 open the
        // NewsPage, whose item 0 is the history list, and key 13 returns to the same chat.
        keys(12, 17, 11);
        MessageList history = (MessageList) untilPage(NewsPage.class).getItem(0);
        assertEquals("上周的话", history.getSelectedEntry().getContentText());
        keys(13);
        assertSame(chat, page());
    }

    @Test
    public void addFriendByNumberSendsTheRequestAndShowsTheAnswer() throws Exception {
        login();
        Contact stranger = new Contact();
        stranger.id = "100003";
        stranger.uri = "sip:100003";
        stranger.name = "王五";
        stranger.relation = 2;
        ChatPage chat = chat(agent.getConversation(stranger));
        // From a chat with a hand-built Contact, these keys open the SettingsPage whose item 0
        // takes a number. Key 12 then sends 209 with that number as object, and a dialog names the
        // contact.
        keys(12, 17, 17, 11);
        ((unnamed.TextBox) untilPage(SettingsPage.class).getItem(0)).setText("13800000003");
        keys(12);
        assertEquals("13800000003", sent("209").get("object"));
        untilDialog("已向王五发送添加好友请求");
        assertSame(chat, page());
    }

    @Test
    public void theProfileLookupShowsTheDetails() throws Exception {
        login();
        chat("100002");
        keys(12, 11);
        BasePage details = untilPage(FormPage.class);
        assertEquals("昵称：李四", ((TextBlock) details.getItem(0)).getText());
        assertEquals("手机号：13800000002", ((TextBlock) details.getItem(1)).getText());
    }

    @Test
    public void theResetPasswordLinkOpensItsPage() throws Exception {
        keys(17, 11);
        LoginPage login = untilPage(LoginPage.class);
        // The last item of the login page gets the focus directly. Key 11 opens a CommandPage, and
        // key 13 comes back to the same LoginPage.
        login.setFocus(login.getItem(login.size() - 1));
        keys(11);
        untilPage(CommandPage.class);
        keys(13);
        assertSame(login, page());
    }

    @Test
    public void forwardingAForecastLineSendsItToTheChosenContact() throws Exception {
        login();
        // A third friend is added through the agent with no listener, because the forecast rows
        // appear only once there are three friends.
        HttpRequest third = new HttpRequest(209, null);
        third.put("object", new String[][] {{"100003", null}});
        agent.send(third);
        until("three friends", () -> agent.getRecords(0).length == 3);
        keys(15, 15, 15);
        WeatherPage weather = (WeatherPage) page();
        until("forecast", () -> weather.itemList.getItems("0").length == 4);
        // These keys pick a forecast line and open an ActionPage of contacts. Key 17 moves to the
        // wanted name, and key 11 sends the line as type 316 to that contact's conversation and
        // opens the chat.
        keys(11, 17, 12, 11);
        BasePage friends = untilPage(ActionPage.class);
        for (int i = 0; !((ListItem) friends.getItem(i)).getText().equals("李四"); i++) {
            keys(17);
        }
        keys(11);
        untilPage(ChatPage.class);
        Map<String, String> request = sent("316");
        assertEquals("sip:100002", request.get("conversation"));
        assertTrue(request.get("msg_content").startsWith("北京 "));

        // Message 7 with target 25 brings back the same WeatherPage, and the same keys reach the
        // ActionPage again.
        Message back = new Message(7);
        back.put("target", 25);
        program.handleCommand(back);
        assertSame(weather, untilPage(WeatherPage.class));
        keys(17, 17, 17, 12, 11);
        untilPage(ActionPage.class);
    }

    @Test
    public void thePhoneBookPageListsTheScannedContactsAndOpensAddFriend() throws Exception {
        login();
        // Message 59 starts the scan. Type 6 records fill in later, one per phone book line, hence
        // the wait for two.
        Message scan = new Message(59);
        program.handleCommand(scan);
        until("scanned", () -> agent.getRecords(6) != null && agent.getRecords(6).length == 2);
        // Message 53 opens PimContactsPage with one "name number" row per entry. Key 11 on a row
        // opens SettingsPage with the number filled in, and key 13 returns to the same list.
        program.handleCommand(new Message(53));
        BasePage phoneBook = untilPage(PimContactsPage.class);
        assertEquals(2, phoneBook.size());
        for (int i = 0; !((ListItem) phoneBook.getItem(i)).getText().equals("小明 13912345678"); i++) {
            keys(17);
        }
        keys(11);
        assertEquals("13912345678", ((unnamed.TextBox) untilPage(SettingsPage.class).getItem(0)).getText());
        keys(13);
        assertSame(phoneBook, page());
    }
}
