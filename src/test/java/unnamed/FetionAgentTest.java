/*
 * Drives FetionAgent directly, with no pages, against a local server started by ServerStandIn from
 * a data file. It covers one-request and two-request login, config, app data and weather, polling
 * between two agents, searches and lookups, cancellation, and stored settings. Each test sends
 * HttpRequest objects through agent.send and blocks on the Events queues. Replies arrive through
 * handleResponse, while record changes and notices arrive as strings. The emulator and the server
 * are started once for the class, and the server is stopped after it.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.ServerStandIn;

public class FetionAgentTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Emulator.start();
        // Port 0 lets the system choose a free port, and the URL is built from the port actually
        // bound. serverUrl is static, so this one assignment covers every agent the tests create.
        server = ServerStandIn.start(0, "stubs/standin/server-data.txt");
        FetionAgent.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Collects the responses, record changes and notices an agent gives. */
    static final class Events implements RequestListener, ContactListener, SettingListener {
        final BlockingQueue<HttpRequest> replies = new LinkedBlockingQueue<>();
        /**
         * Record changes are kept as "type/change" and notices as "notify code", so await can
         * compare plain strings.
         */
        final BlockingQueue<String> changes = new LinkedBlockingQueue<>();

        public void handleResponse(HttpRequest request) { replies.add(request); }
        public void onItemChanged(Record record, int type, int change) { changes.add(type + "/" + change); }
        public void onItemsUpdated(Record[] records, int type, int change) { changes.add(type + "/" + change); }
        public void handleNotify(int code) { changes.add("notify " + code); }

        /**
         * Removes entries until one equals change, dropping any others on the way, and fails when
         * a 10-second wait brings nothing. Dropped entries are gone, so a test awaiting two events
         * must ask for them in the order they arrive.
         */
        void await(String change) throws InterruptedException {
            String seen;
            do {
                seen = changes.poll(10, TimeUnit.SECONDS);
                assertNotNull("no " + change, seen);
            } while (!seen.equals(change));
        }
    }

    /**
     * params alternate key and value, so call(agent, events, 206, "city", c) puts city=c, and no
     * params sends a bare request. The next reply within 10 seconds must be this very request,
     * which assumes one reply per request in the order sent.
     */
    private static HttpRequest call(FetionAgent agent, Events events, int type, Object... params) throws InterruptedException {
        HttpRequest request = new HttpRequest(type, events);
        for (int i = 0; i < params.length; i += 2) {
            request.put((String) params[i], params[i + 1]);
        }
        agent.send(request);
        HttpRequest reply = events.replies.poll(10, TimeUnit.SECONDS);
        assertSame(request, reply);
        return reply;
    }

    /**
     * The password is judged in the second reply. A wrong one still gets 200 for the first request
     * and 401 for the second, as the first test shows.
     */
    private static HttpRequest login(FetionAgent agent, Events events, String account, String password) throws InterruptedException {
        HttpRequest first = call(agent, events, 201, "login_access", 3, "user_name", account, "user_pwd", password);
        assertEquals(200, first.getResponseCode());
        return call(agent, events, 301, "client_type", "J2ME");
    }

    @Test
    public void loginLeavesUserContactsAndGroupsOrGivesItsCodes() throws Exception {
        FetionAgent agent = new FetionAgent();
        Events events = new Events();
        assertEquals(200, login(agent, events, "13800000001", "pass1").getResponseCode());
        // Records are read by type. getRecords(9)[0] is the logged-in user's UserInfo. getRecord
        // finds contacts by bare id under type 0, groups by sip URI under type 3, and categories
        // by id under type 11, whose children are ClusterCategory objects too.
        UserInfo user = (UserInfo) agent.getRecords(9)[0];
        assertEquals("张三", user.getNickname());
        assertEquals(101, user.getStatus());
        assertEquals("李四", ((Contact) agent.getRecord("100002", 0)).getName());
        assertEquals("读书会", ((Cluster) agent.getRecord("sip:g200001", 3)).getName());
        ClusterCategory life = (ClusterCategory) agent.getRecord("1", 11);
        assertEquals("读书", ((ClusterCategory) life.getChildren().elementAt(0)).getName());

        assertEquals(401, login(agent, events, "13800000002", "wrong").getResponseCode());
        // An account the server does not know is refused at the first request with 426, so no
        // second request follows.
        assertEquals(426, call(agent, events, 201, "login_access", 3, "user_name", "13999999999", "user_pwd", "x").getResponseCode());
        // Only the first request is sent for 13800000004, yet the agent already holds one
        // UserInfo. It now has status 404 and stands in place of the earlier user's.
        call(agent, events, 201, "login_access", 3, "user_name", "13800000004", "user_pwd", "pass4");
        assertEquals(404, ((UserInfo) agent.getRecords(9)[0]).getStatus());
        assertEquals(1, agent.getRecords(9).length);
    }

    @Test
    public void reloginSendsThePasswordEncrypted() throws Exception {
        FetionAgent agent = new FetionAgent();
        Events events = new Events();
        // Type 300 carries the account, the password and a PasswordAlgorithm in one request, and
        // its reply alone decides the login.
        HttpRequest ok = call(agent, events, 300, "user_name", "13800000003", "user_pwd", "pass3", "algorithm", new PasswordAlgorithm());
        assertEquals(200, ok.getResponseCode());
        assertEquals("王五", ((UserInfo) agent.getRecords(9)[0]).getNickname());
        assertEquals(401, call(agent, events, 300, "user_name", "13800000003", "user_pwd", "pass1", "algorithm",
                new PasswordAlgorithm()).getResponseCode());
    }

    @Test
    public void configServicesAndWeather() throws Exception {
        FetionAgent agent = new FetionAgent();
        Events events = new Events();
        // The type 15 listener is added before any fetch, so the 15/1 change queued when the
        // forecast is stored is still there to await.
        agent.addRecordListener(events, 15);
        assertEquals(200, call(agent, events, 204, "client_type", "J2ME").getResponseCode());
        assertNull(agent.getRecord("北京", 15));
        login(agent, events, "13800000006", "pass6");
        Vector content = (Vector) call(agent, events, 104, "content", new Vector()).get("content");
        assertEquals("default_weather_city", ((ConfigEntry) content.elementAt(0)).getId());

        assertEquals(200, call(agent, events, 204, "client_type", "J2ME").getResponseCode());
        // After login, request 204 stores app data under ams_data as type 8. It stores the default
        // city's forecast as type 15, keyed by city name. The forecast is a table read by row and
        // column.
        XmlNode apps = ((AppData) agent.getRecord("ams_data", 8)).getApplications();
        assertEquals("生活服务", apps.getChildren()[0].getProperty("name"));
        assertEquals("天气预报", apps.getChildren()[0].getChildren()[0].getChildText("name"));
        assertEquals("15~25℃", ((ParsedResponse) agent.getRecord("北京", 15)).getWeatherData()[0][2]);
        events.await("15/1");

        // Type 206 fetches one city by its code and stores it under the city's name; an unknown
        // code gives 404.
        assertEquals(200, call(agent, events, 206, "city", "CN.sh.21.").getResponseCode());
        assertEquals("阴", ((ParsedResponse) agent.getRecord("上海", 15)).getWeatherData()[0][3]);
        assertEquals(404, call(agent, events, 206, "city", "CN.xx.99.").getResponseCode());
    }

    @Test
    public void pollingBringsMessagesPresenceAndLoginElsewhere() throws Exception {
        FetionAgent first = new FetionAgent(), second = new FetionAgent();
        Events one = new Events(), two = new Events();
        first.addSettingListener(one);
        second.addSettingListener(two);
        second.addRecordListener(two, 5);
        login(first, one, "13800000001", "pass1");
        login(second, two, "13800000002", "pass2");
        one.await("notify 200");
        assertEquals(400, ((Contact) first.getRecord("100002", 0)).getPresence());

        Conversation chat = first.getConversation((Contact) first.getRecord("100002", 0));
        assertSame(chat, first.getConversation((Contact) first.getRecord("100002", 0)));
        assertEquals(200, call(first, one, 316, "msg_content", "你好", "conversation", chat, "callid", 1L).getResponseCode());
        // On the second agent, change 4 on type 5 comes before notice 100. Because await drops
        // what it passes, asking for them the other way round would fail.
        two.await("5/4");
        two.await("notify 100");
        Conversation received = (Conversation) second.getRecords(5)[0];
        assertEquals("sip:100001", received.getPeerId());
        assertEquals(1, received.getUnreadCount());
        assertEquals("你好", received.getMessages()[0].getContent());
        assertEquals("张三", received.getMessages()[0].getSender().getName());

        login(new FetionAgent(), new Events(), "13800000001", "pass1");
        one.await("notify 500");
    }

    @Test
    public void suggestionsFriendsGroupsDetailsAndPhoneBookMatches() throws Exception {
        FetionAgent agent = new FetionAgent();
        Events events = new Events();
        login(new FetionAgent(), new Events(), "13800000006", "pass6");
        login(agent, events, "13800000003", "pass3");

        // getResult is typed by request: Contact[] for 358 and 356, String[][] for 209,
        // GroupItem[] for 309, and ContactInfo for 313.
        Contact[] online = (Contact[]) call(agent, events, 358, "region", "sh", "gender", "0", "count", "15").getResult();
        assertEquals(1, online.length);
        assertEquals("周八", online[0].getName());
        Contact[] suggested = (Contact[]) call(agent, events, 356, "count", "3").getResult();
        assertEquals(3, suggested.length);
        for (Contact contact : suggested) {
            assertNotEquals("100003", contact.getId());
        }

        // 209 takes rows of {number, null} under object. Each result row has the name at column 0
        // and a status string at column 7, and the new friend becomes a type 0 record.
        HttpRequest add = call(agent, events, 209, "is_moblieNo", false, "object", new String[][] {{"13800000004", null}});
        assertEquals("赵六", ((String[][]) add.getResult())[0][0]);
        assertEquals("200", ((String[][]) add.getResult())[0][7]);
        assertEquals("赵六", ((Contact) agent.getRecord("100004", 0)).getName());
        assertEquals(404, call(agent, events, 209, "object", new String[][] {{"13900000000", null}}).getResponseCode());

        GroupItem[] groups = (GroupItem[]) call(agent, events, 309, "gkeywords", "读书").getResult();
        assertEquals(1, groups.length);
        assertEquals("sip:g200001", groups[0].getId());

        // The key is "user id", with a space. The ContactInfo result is also stored as the type 1
        // record for that id, so both reads give the same object.
        HttpRequest details = call(agent, events, 313, "user id", "100002", "version", "-1");
        assertEquals("李四", ((ContactInfo) details.getResult()).nickname);
        assertSame(details.getResult(), agent.getRecord("100002", 1));

        PimContact[] book = {new PimContact("小周", "+8613800000006"), new PimContact("无名", "13900000000")};
        Contact[] matched = (Contact[]) call(agent, events, 362, "pim_contact_list", book).getResult();
        assertEquals(1, matched.length);
        assertEquals("100006", matched[0].getId());
    }

    @Test
    public void cancelledOrUnansweredRequests() throws Exception {
        FetionAgent agent = new FetionAgent();
        Events events = new Events();
        // Two requests are queued back to back, and the 336 request names the second as its
        // object. Only the first gets a reply.
        HttpRequest first = new HttpRequest(104, events), cancelled = new HttpRequest(104, events);
        agent.send(first);
        agent.send(cancelled);
        HttpRequest cancel = new HttpRequest(336, events);
        cancel.put("object", cancelled);
        agent.send(cancel);
        assertSame(first, events.replies.poll(10, TimeUnit.SECONDS));
        assertEquals(200, call(agent, events, 104).getResponseCode());
        assertTrue(events.replies.isEmpty());

        String url = FetionAgent.serverUrl;
        // Nothing is expected to listen on port 1, so the agent reports -999 through the listener
        // rather than throwing. The URL is put back in finally for the other tests.
        FetionAgent.serverUrl = "http://localhost:1/";
        try {
            assertEquals(-999, call(agent, events, 104).getResponseCode());
        } finally {
            FetionAgent.serverUrl = url;
        }
    }

    @Test
    public void persistentRecordsSurviveANewAgent() throws Exception {
        // One agent saves a type 10 ConfigEntry and a fresh agent reads it back, so type 10
        // records outlive the agent that wrote them.
        new FetionAgent().saveRecord(new ConfigEntry(ConfigKeys.WEATHER_CITY, "CN.sh.21."), 10);
        assertEquals("CN.sh.21.", ((ConfigEntry) new FetionAgent().getRecord(ConfigKeys.WEATHER_CITY, 10)).getValue());
    }
}
