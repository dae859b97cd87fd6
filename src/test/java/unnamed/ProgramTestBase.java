package unnamed;

import static org.junit.Assert.assertTrue;

import cn.com.fetion.Fetion;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.Manifest;
import org.junit.After;
import org.microemu.MIDletBridge;
import standin.ServerStandIn;

/** Drives the program as the MIDlet builds it, against the server stand-in. */
abstract class ProgramTestBase {
    /** The config of a returning user who has matched the phone book. */
    static final String[] RETURNING = {ConfigKeys.FIRST_LOGIN, "true", ConfigKeys.PIM_MATCHED, "1"};
    static HttpServer server;
    final FetionAgent agent = FetionContext.getFetionAgent();
    FetionPageContainer program;
    Fetion midlet;

    /** The emulated phone, with these contacts ("name,number" a line). */
    static void phone(String contacts) throws Exception {
        Emulator.start();
        File phoneBook = File.createTempFile("phone", ".txt");
        Files.writeString(phoneBook.toPath(), contacts);
        // The emulated phone book is read from the file this property names, written just above.
        System.setProperty("pim.contacts", phoneBook.getPath());
    }

    static URL url(HttpServer server) throws Exception {
        return new URL("http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** A fresh stand-in. */
    static URL standIn() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the chosen one back.
        server = ServerStandIn.start(0, "stubs/standin/server-data.txt");
        return url(server);
    }

    /** A fresh install, with config saved, and a fresh stand-in at the .jad's Server-URL. */
    void start(String... config) throws Exception {
        start(standIn(), config);
    }

    /** A fresh install, with config saved, that talks to serverUrl. */
    void start(URL serverUrl, String... config) throws Exception {
        ((Manifest) field(Emulator.start(), "jad")).getMainAttributes().putValue("Server-URL", serverUrl.toString());
        // Listeners added by an earlier program would otherwise still hang on this agent; each
        // field holds either a Hashtable or a Vector.
        for (String name : new String[] {"recordListeners", "agentListeners", "settingListeners"}) {
            Object listeners = field(agent, name);
            if (listeners instanceof Hashtable) {
                ((Hashtable<?, ?>) listeners).clear();
            } else {
                ((Vector<?>) listeners).clear();
            }
        }
        // Every saved record of these types is removed, so the install starts empty; a null array
        // means none of that type is saved.
        for (int type : new int[] {0, 1, 3, 5, 6, 8, 9, 10, 11, 15}) {
            Record[] records = agent.getRecords(type);
            for (int i = 0; records != null && i < records.length; i++) {
                agent.removeRecord(records[i].getId(), type);
            }
        }
        // Dropping the session means no earlier login carries into the new program.
        Field session = FetionAgent.class.getDeclaredField("session");
        session.setAccessible(true);
        session.set(agent, null);
        // Config comes as name, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < config.length; i += 2) {
            agent.saveRecord(new ConfigEntry(config[i], config[i + 1]), 10);
        }
        launch();
    }

    /** A new start of the program with what it has saved; its classes, so its palette, are new. */
    void launch() throws Exception {
        SplashCanvas.selectPalette(0);
        // Cleared first so the wait below sees the new container, not the last test's.
        Fetion.s_pageContainer = null;
        midlet = new Fetion();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        until("the program", () -> Fetion.s_pageContainer != null);
        program = Fetion.s_pageContainer;
    }

    @After
    public void logOff() throws Exception {
        agent.send(new HttpRequest(364, null));
        Thread.sleep(300);
        server.stop(0);
    }

    static Object field(Object owner, String name) throws Exception {
        // The walk has no end test: a name found nowhere ends in a NullPointerException once it
        // passes Object.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    BasePage page() throws Exception {
        return (BasePage) field(program, "currentPage");
    }

    /** The text of the dialog on top, or null. */
    String dialog() throws Exception {
        FloaterPanel panel = (FloaterPanel) field(program, "floaterPanel");
        if (panel.size() == 0) {
            return null;
        }
        // The last floater is the one on top; one with no items reads as "".
        Vector<?> items = (Vector<?>) field(panel.getFloater(panel.size() - 1), "items");
        return items.isEmpty() ? "" : ((TextBlock) items.elementAt(0)).getText();
    }

    void keys(int... keys) {
        for (int key : keys) {
            program.handleKey(key);
        }
    }

    interface Check {
        boolean done() throws Exception;
    }

    /** Waits up to 10 s; a check that throws meanwhile (a page being rebuilt) is tried again. */
    static void until(String what, Check check) throws Exception {
        // 200 tries at 50 ms make the 10 s.
        for (int i = 0; i < 200; i++) {
            try {
                if (check.done()) {
                    return;
                }
            } catch (RuntimeException e) {
            }
            Thread.sleep(50);
        }
        // The last try runs outside the catch, so a false or an exception here fails the test with
        // the message.
        assertTrue(what, check.done());
    }

    <T> T untilPage(Class<T> type) throws Exception {
        until("page " + type.getSimpleName(), () -> type.isInstance(page()));
        return type.cast(page());
    }

    void untilDialog(String text) throws Exception {
        until("dialog " + text, () -> text.equals(dialog()));
    }

    /** Types account and password into the login page and chooses 登录 from its menu. */
    void submit(String account, String password) throws Exception {
        BasePage login = page();
        ((TextBox) login.getItem(1)).setText(account);
        ((TextBox) login.getItem(3)).setText(password);
        keys(13, 11);
    }

    /** From the home page, 张三 logs in through the login page. */
    void login() throws Exception {
        keys(17, 11);
        untilPage(LoginPage.class);
        submit("13800000001", "pass1");
        untilPage(RecentPage.class);
        // The page can show before the login has finished, so that is waited on separately.
        until("logged in", program::isLoggedIn);
    }
}
