package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

/*
 * STAND-IN for the messaging server, which cannot be had. It answers the client's requests from the
 * data file (server-data.txt beside this file) on the loopback address:
 *     java stubs/standin/ServerStandIn.java PORT [DATA_FILE]
 *
 * Wire protocol (the client side is FetionAgent):
 * - One HTTP POST per request to the configured address. The body is form-urlencoded UTF-8:
 *   type=N, session=S (given by the reply to 201 or 300) and the request's parameters. Text,
 *   numbers and booleans go as text; records as their ids and lists as ids joined by ","
 *   (String[][] by their first column, a conversation by its member uris and its type as the
 *   parameter "name_type"); a table goes as one
 *   parameter "name:key" per entry; the password of 300 is RSA PKCS#1 v1.5 encrypted with the
 *   server's public key, in hex.
 * - The reply is HTTP 200 with <r code="N" session="S"> holding elements the client turns into
 *   records and results:
 *     <user id uri mobile nickname region status state/>  the logged-in user (record 9)
 *     <contact id uri mobile nickname region presence smsOnly/>  a contact, presence 400 online, 0
 *     logged in hidden (presence_val -1 at 301), -1 offline; an account not yet registered gets
 *     messages by SMS only (smsOnly="true")
 *     (record 0, or a Contact[] result)
 *     <cluster id clusterNumber name type categoryId intro announcement memberCount members/>  a
 *     group of the user (record 3); members: the members' nicknames joined by ","
 *     <category id name> <category .../> </category>  a group category with its children (11)
 *     <config key value/>  a config entry (104)
 *     <applications> <app name> <channel><name/><url/></channel> </app> </applications>  (8)
 *     <weather city name> <row><c>..</c>..</row> </weather>  a forecast, a row a day (record 15)
 *     <info id uri mobile nickname region version/>  contact details (313, record 1)
 *     <group id name .../>  a group found (309)
 *     <text>..</text>  a text result (216: agreement, fee); <row><c>..</c>..</row>  a table row
 *     <message from name time group callid members names>text</message>  a message for the user
 *     (poll); group, only for a message sent to a group (316 to its uri), is the group's uri;
 *     callid, members and names only for a multi-person chat: its call id, and the uris and
 *     nicknames (joined by ",") of its members other than the sender and the user;
 *     <kicked/>  the account logged in elsewhere (poll)
 * - One-key login (201 with login_access 1) and its resume (203) log in the account of the
 *   phone's number, which the data's phone line names as the operator's gateway would; without
 *   that line they get 400. Until the configuration (104) is asked for, a one-key login
 *   without a session gets status 102.
 * - Codes: 201 unknown account 426, status 404 unregistered, 101 registered; 301 wrong password
 *   401, verification code missing 421, wrong 420; 206 unknown city 404; 209 unknown number 404;
 *   313 unknown contact 404; no session 401.
 * - 390 is the client's poll for what others did.
 * - 321 invites (conversation_atds, callid): on 200 the client adds the invited contacts to that
 *   conversation, so its later 316s go to them too.
 * - 316 sends msg_content (or muti_msg_content per uri) to each uri of conversation. With more
 *   than one uri it is a multi-person chat, unless conversation_type is 6 (a group SMS, which
 *   reaches each member as a one-to-one message from the user).
 */
public final class ServerStandIn implements HttpHandler {

    private final List<Map<String, String>> items = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> online = new HashMap<>();
    private final Map<String, String> loginPasswords = new HashMap<>();
    private final Map<String, List<String>> queues = new HashMap<>();
    private final Map<String, List<String>> matched = new HashMap<>();
    private final Set<String> kicked = new HashSet<>();
    private final Set<String> hidden = new HashSet<>();
    private int nextSession;
    private boolean configured;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/standin/server-data.txt");
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        ServerStandIn standIn = new ServerStandIn();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                Map<String, String> item = new LinkedHashMap<>();
                String[] fields = line.split("\\|");
                item.put("kind", fields[0]);
                for (int i = 1; i < fields.length; i++) {
                    int eq = fields[i].indexOf('=');
                    item.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
                }
                standIn.items.add(item);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", standIn);
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        StringBuilder body = new StringBuilder();
        int code;
        String session;
        synchronized (this) {
            try {
                code = answer(Integer.parseInt(params.get("type")), params, body);
            } catch (Exception e) {
                body.setLength(0);
                code = 500;
            }
            session = params.get("session.new");
        }
        byte[] reply = ("<r code=\"" + code + "\"" + (session == null ? "" : " session=\"" + session + "\"") + ">" + body + "</r>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private int answer(int type, Map<String, String> params, StringBuilder out) throws Exception {
        String me = sessions.get(params.get("session"));
        switch (type) {
            case 104:
                configured = true;
                for (Map<String, String> c : all("config")) {
                    out.append(element("config", c));
                }
                return 200;
            case 201:
            case 203: {
                Map<String, String> account = find("account", "id", me);
                if (type == 203 || "1".equals(params.get("login_access"))) {
                    // a one-key login or its resume: the operator's gateway names the phone's number
                    Map<String, String> phone = find("phone", "kind", "phone");
                    if (phone == null) {
                        return 400;
                    }
                    account = account(phone.get("mobile"));
                    if (type == 201 && !configured && params.get("session") == null) {
                        // a new client on the phone fetches the configuration (104) first
                        out.append(user(account, "102"));
                        return 200;
                    }
                    newSession(account, params);
                } else if (params.get("user_name") != null) {
                    account = account(params.get("user_name"));
                    if (account == null) {
                        return 426;
                    }
                    newSession(account, params);
                    loginPasswords.put(params.get("session.new"), params.get("user_pwd"));
                } else if (account == null) {
                    return 400;
                }
                out.append(user(account, "true".equals(account.get("registered")) ? "101" : "404"));
                return 200;
            }
            case 202:
                find("account", "id", me).put("registered", "true");
                return 200;
            case 300: {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                Map<String, String> key = all("key").get(0);
                rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                        new RSAPrivateKeySpec(new BigInteger(key.get("modulus"), 16), new BigInteger(key.get("exponent"), 16))));
                String hex = params.get("user_pwd");
                byte[] sealed = new byte[hex.length() / 2];
                for (int i = 0; i < sealed.length; i++) {
                    sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                String password = new String(rsa.doFinal(sealed), StandardCharsets.UTF_8);
                Map<String, String> account = account(params.get("user_name"));
                if (account == null || !password.equals(account.get("password"))) {
                    return 401;
                }
                newSession(account, params);
                out.append(user(account, "101"));
                return 200;
            }
            case 301: {
                if (me == null) {
                    return 401;
                }
                Map<String, String> account = find("account", "id", me);
                String typed = loginPasswords.get(params.get("session"));
                if (typed != null && !typed.equals(account.get("password"))) {
                    return 401;
                }
                if (account.get("code") != null && params.get("securCode") == null) {
                    return 421;
                }
                if (account.get("code") != null && !account.get("code").equals(params.get("securCode"))) {
                    return 420;
                }
                String old = online.put(me, params.get("session"));
                if ("-1".equals(params.get("presence_val"))) {
                    hidden.add(me);
                } else {
                    hidden.remove(me);
                }
                if (old != null && !old.equals(params.get("session"))) {
                    kicked.add(old);
                }
                out.append(user(account, "101"));
                for (String friend : friends(me)) {
                    out.append(contact(find("account", "id", friend)));
                    if (online.containsKey(friend)) {
                        queue(friend).add(contact(account));
                    }
                }
                for (Map<String, String> cluster : all("cluster")) {
                    if (("," + cluster.get("members") + ",").indexOf("," + me + ",") >= 0) {
                        Map<String, String> shown = new LinkedHashMap<>(cluster);
                        List<String> names = new ArrayList<>();
                        for (String id : cluster.get("members").split(",")) {
                            names.add(find("account", "id", id).get("nickname"));
                        }
                        shown.put("members", String.join(",", names));
                        out.append(element("cluster", shown));
                    }
                }
                for (Map<String, String> category : all("category")) {
                    if (category.get("parent") == null) {
                        out.append("<category id=\"").append(esc(category.get("id"))).append("\" name=\"").append(esc(category.get("name"))).append("\">");
                        for (Map<String, String> child : all("category")) {
                            if (category.get("id").equals(child.get("parent"))) {
                                out.append(element("category", child));
                            }
                        }
                        out.append("</category>");
                    }
                }
                return 200;
            }
            case 307:
            case 364:
                if (me != null && params.get("session").equals(online.get(me))) {
                    online.remove(me);
                    // online friends see the user go offline at their next poll
                    for (String friend : friends(me)) {
                        if (online.containsKey(friend)) {
                            queue(friend).add(contact(find("account", "id", me)));
                        }
                    }
                }
                return 200;
            case 390: {
                if (kicked.remove(params.get("session"))) {
                    out.append("<kicked/>");
                    return 200;
                }
                if (me == null || !params.get("session").equals(online.get(me))) {
                    return 401;
                }
                for (String event : queue(me)) {
                    out.append(event);
                }
                queue(me).clear();
                return 200;
            }
            case 204:
                out.append("<applications>");
                for (Map<String, String> app : all("app")) {
                    out.append("<app name=\"").append(esc(app.get("name"))).append("\">");
                    for (Map<String, String> channel : all("channel")) {
                        if (app.get("name").equals(channel.get("app"))) {
                            out.append("<channel><name>").append(esc(channel.get("name"))).append("</name><url>")
                                    .append(esc(channel.get("url"))).append("</url></channel>");
                        }
                    }
                    out.append("</app>");
                }
                out.append("</applications>");
                // Like the client's notice: the forecast needs at least three friends.
                if (me != null && friends(me).size() >= 3) {
                    weather(find("config", "key", "default_weather_city").get("value"), out);
                }
                return 200;
            case 206:
                return weather(params.get("city"), out) ? 200 : 404;
            case 209: {
                Map<String, String> other = account(params.get("object"));
                if (other == null) {
                    return 404;
                }
                Map<String, String> friend = new HashMap<>();
                friend.put("kind", "friend");
                friend.put("a", me);
                friend.put("b", other.get("id"));
                items.add(friend);
                out.append(contact(other)).append("<row><c>").append(esc(other.get("nickname")))
                        .append("</c><c/><c/><c/><c/><c/><c/><c>200</c></row>");
                return 200;
            }
            case 216:
                for (Map<String, String> text : all("agreement")) {
                    out.append("<text>").append(esc(text.get("text"))).append("</text>");
                }
                return 200;
            case 309:
                for (Map<String, String> cluster : all("cluster")) {
                    if (cluster.get("name").indexOf(params.get("gkeywords")) >= 0) {
                        out.append(element("group", cluster));
                    }
                }
                return 200;
            case 313: {
                Map<String, String> other = params.get("user id") != null ? find("account", "id", params.get("user id"))
                        : find("account", "id", params.get("uri").substring(4));
                if (other == null) {
                    return 404;
                }
                Map<String, String> info = details(other);
                info.put("version", "1");
                out.append(element("info", info));
                return 200;
            }
            case 316: {
                String[] uris = params.get("conversation").split(",");
                boolean chat = uris.length > 1 && !"6".equals(params.get("conversation_type"));
                for (String uri : uris) {
                    String text = params.containsKey("muti_msg_content:" + uri) ? params.get("muti_msg_content:" + uri) : params.get("msg_content");
                    Map<String, String> group = find("cluster", "id", uri);
                    String message = "<message from=\"sip:" + me + "\" name=\"" + esc(find("account", "id", me).get("nickname"))
                            + "\" time=\"" + System.currentTimeMillis() + "\"" + (group == null ? "" : " group=\"" + esc(uri) + "\"");
                    if (chat) {
                        List<String> others = new ArrayList<>();
                        List<String> names = new ArrayList<>();
                        for (String other : uris) {
                            if (!other.equals(uri)) {
                                others.add(other);
                                names.add(find("account", "id", other.substring(4)).get("nickname"));
                            }
                        }
                        message += " callid=\"" + params.get("callid") + "\" members=\"" + esc(String.join(",", others))
                                + "\" names=\"" + esc(String.join(",", names)) + "\"";
                    }
                    message += ">" + esc(text) + "</message>";
                    for (String to : group == null ? new String[] {uri.substring(4)} : group.get("members").split(",")) {
                        if (!to.equals(me)) {
                            queue(to).add(message);
                        }
                    }
                }
                return 200;
            }
            case 356:
            case 358: {
                int count = Integer.parseInt(params.get("count"));
                List<String> candidates = new ArrayList<>(matched.containsKey(me) ? matched.get(me) : new ArrayList<String>());
                for (Map<String, String> account : all("account")) {
                    if (type == 356 || online.containsKey(account.get("id"))
                            && ("-1".equals(params.get("region")) || params.get("region").equals(account.get("region")))) {
                        candidates.add(account.get("id"));
                    }
                }
                List<String> friends = friends(me);
                for (String id : candidates) {
                    if (count > 0 && !id.equals(me) && !friends.contains(id)) {
                        friends.add(id);
                        out.append(contact(find("account", "id", id)));
                        count--;
                    }
                }
                return 200;
            }
            case 362: {
                List<String> found = new ArrayList<>();
                for (String number : params.get("pim_contact_list").split(",")) {
                    Map<String, String> account = find("account", "mobile", number);
                    if (account != null && !friends(me).contains(account.get("id"))) {
                        found.add(account.get("id"));
                        out.append(contact(account));
                    }
                }
                matched.put(me, found);
                return 200;
            }
            default:
                return 200;
        }
    }

    private void newSession(Map<String, String> account, Map<String, String> params) {
        String session = "s" + (++nextSession);
        sessions.put(session, account.get("id"));
        params.put("session.new", session);
    }

    private boolean weather(String city, StringBuilder out) {
        Map<String, String> place = find("weather", "city", city);
        if (place == null) {
            return false;
        }
        out.append("<weather city=\"").append(esc(city)).append("\" name=\"").append(esc(place.get("name"))).append("\">");
        for (Map<String, String> day : all("weather")) {
            if (city.equals(day.get("city"))) {
                out.append("<row>");
                for (String column : day.get("day").split(",", -1)) {
                    out.append("<c>").append(esc(column)).append("</c>");
                }
                out.append("</row>");
            }
        }
        out.append("</weather>");
        return true;
    }

    private Map<String, String> account(String number) {
        Map<String, String> account = find("account", "mobile", number);
        return account != null ? account : find("account", "id", number);
    }

    private Map<String, String> details(Map<String, String> account) {
        Map<String, String> shown = new LinkedHashMap<>();
        shown.put("id", account.get("id"));
        shown.put("uri", "sip:" + account.get("id"));
        shown.put("mobile", account.get("mobile"));
        shown.put("nickname", account.get("nickname"));
        shown.put("region", account.get("region"));
        return shown;
    }

    private String user(Map<String, String> account, String status) {
        Map<String, String> user = details(account);
        user.put("status", status);
        user.put("state", "400");
        return element("user", user);
    }

    private String contact(Map<String, String> account) {
        Map<String, String> contact = details(account);
        String id = account.get("id");
        contact.put("presence", !online.containsKey(id) ? "-1" : hidden.contains(id) ? "0" : "400");
        contact.put("smsOnly", String.valueOf("false".equals(account.get("registered"))));
        return element("contact", contact);
    }

    private List<String> friends(String id) {
        List<String> friends = new ArrayList<>();
        for (Map<String, String> pair : all("friend")) {
            if (id.equals(pair.get("a"))) {
                friends.add(pair.get("b"));
            } else if (id.equals(pair.get("b"))) {
                friends.add(pair.get("a"));
            }
        }
        return friends;
    }

    private List<String> queue(String id) {
        if (!queues.containsKey(id)) {
            queues.put(id, new ArrayList<String>());
        }
        return queues.get(id);
    }

    private List<Map<String, String>> all(String kind) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> item : items) {
            if (kind.equals(item.get("kind"))) {
                found.add(item);
            }
        }
        return found;
    }

    private Map<String, String> find(String kind, String key, String value) {
        for (Map<String, String> item : all(kind)) {
            if (value != null && value.equals(item.get(key))) {
                return item;
            }
        }
        return null;
    }

    private static String element(String name, Map<String, String> attributes) {
        StringBuilder out = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            if (!"kind".equals(a.getKey()) && a.getValue() != null) {
                out.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
            }
        }
        return out.append("/>").toString();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
