package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenTest {

    /** Stands for the container: the root screen, keeping the messages that reach it. */
    static final class Root extends Screen {
        /**
         * Holds commands and keys in arrival order; keys are stored as messages of type 1000 plus
         * the key code, so key 12 shows up as 1012.
         */
        final List<Message> got = new ArrayList<>();
        /**
         * Full-screen floater panel owned by this root; the tests show floaters on it and route
         * keys through it.
         */
        final FloaterPanel panel = new FloaterPanel(this, 0, 0, 240, 320);

        Root() {
            super(null, 0, 0, 240, 320);
        }

        public boolean paintPage(Graphics g, int inc, boolean req) {
            return false;
        }

        public void handleCommand(Message m) {
            got.add(m);
        }

        public int handleKey(int key) {
            got.add(new Message(1000 + key));
            return 1;
        }
    }

    static final class Page extends BasePage {
        final StringBuilder calls = new StringBuilder();
        /**
         * Last message handed to this page, or null once a test clears it; it tells whether a menu
         * or floater delivered anything.
         */
        Message message;

        Page(Screen root) {
            super(root, 0, 20, 240, 300, "t");
        }

        public void handleMessage(Message m) {
            message = m;
            super.handleMessage(m);
        }

        /**
         * Each hook appends its name, so the order of calls made for one key can be read back as a
         * single string.
         */
        protected void createOptionMenu() { calls.append("createOptionMenu "); }
        protected void saveAndExit() { calls.append("saveAndExit "); }
        protected void updateMenu() { calls.append("updateMenu "); }
        protected void onConfirm() { calls.append("onConfirm "); }
        protected void handleLeftKey() { calls.append("handleLeftKey "); }
        protected void onBack() { calls.append("onBack "); }
        protected void submitLogin() { calls.append("submitLogin "); }
        protected void onMenuClick() { calls.append("onMenuClick "); }
        protected void showExitDialog() { calls.append("showExitDialog "); }
        protected void handleRightKey() { calls.append("handleRightKey "); }
    }

    static final class Row extends Item {
        final boolean selectable;
        /**
         * Last key delivered, -1 until the item gets one.
         */
        int key = -1;

        Row(Screen s, boolean selectable) {
            super(s, 0, 0, 200, 20);
            this.selectable = selectable;
        }

        public boolean paint(Graphics g, int offset, boolean selected) {
            return false;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public int handleKey(int k) {
            key = k;
            // Returns 3 for OK and 0 for any other key; the focus test only checks that OK arrives
            // here.
            return k == 11 ? 3 : 0;
        }
    }

    @BeforeClass
    public static void emulator() throws Exception {
        Emulator.start();
    }

    @Test
    public void softKeysReachEveryHookName() {
        Page page = new Page(new Root());
        page.handleKey(12);
        // The left soft key is expected to run these five hooks in exactly this order.
        assertEquals("createOptionMenu saveAndExit updateMenu onConfirm handleLeftKey ", page.calls.toString());
        page.calls.setLength(0);
        page.handleKey(13);
        assertEquals("onBack submitLogin onMenuClick showExitDialog handleRightKey ", page.calls.toString());
    }

    @Test
    public void menuChoiceReachesPageAndRightKeyOnlyCloses() {
        Root root = new Root();
        Page page = new Page(root);
        // Sized for two lines by getLineHeight(2), matching the two entries added below.
        OptionMenu menu = new OptionMenu(page, 0, 500, 0, OptionMenu.getLineHeight(2));
        menu.addItem("登录", false);
        menu.addItem("清除登录信息", false);
        root.panel.show(menu, false);
        root.panel.handleKey(17);
        // Down moves the selection to the second entry, then OK chooses it: the panel closes and
        // the page gets message 102 carrying the menu under "object".
        root.panel.handleKey(11);
        assertEquals(0, root.panel.size());
        assertEquals(102, page.message.type);
        assertSame(menu, page.message.get("object"));
        assertEquals("清除登录信息", menu.getSelectedText());

        page.message = null;
        root.panel.show(menu, false);
        // The right soft key only closes the menu; no message reaches the page.
        root.panel.handleKey(13);
        assertEquals(0, root.panel.size());
        assertEquals(null, page.message);
    }

    @Test
    public void floaterButtonHidesItAndDeliversItsMessage() {
        Root root = new Root();
        Page page = new Page(root);
        // The right soft key picks the second button, 取消, whose message 11 is expected both at the
        // page and as the first command at Root.
        Floater f = new Floater(page, 1, "重试", new Message(43), "取消", new Message(11), "服务器连接失败");
        root.panel.show(f, false);
        root.panel.handleKey(13);
        assertEquals(0, root.panel.size());
        assertEquals(11, page.message.type);
        assertEquals(11, root.got.get(0).type);
    }

    @Test
    public void floaterPanelTakesKeysBeforeThePage() {
        Root root = new Root();
        Page page = new Page(root);
        // With nothing shown the panel returns 0; once a floater is up, bit 0 of its result is
        // set, meaning the panel took the key before the page.
        assertEquals(0, root.panel.handleKey(12));
        root.panel.show(new Floater(page, 0, "确定", new Message(11), "text"), false);
        assertEquals(1, root.panel.handleKey(17) & 1);
    }

    @Test
    public void focusMovesWithUpDownAndOkReachesFocusedItem() {
        Page page = new Page(new Root());
        Row a = new Row(page, true);
        Row label = new Row(page, false);
        Row b = new Row(page, true);
        page.addItem(a);
        page.addItem(label);
        page.addItem(b);
        assertSame(a, page.getFocusedItem());
        // Rows stack 20 pixels apart in add order, so the third sits at 40 (a at 0, label at 20).
        assertEquals(40, b.getY());
        // Down skips the unselectable label and lands on b; up later returns to a.
        page.handleKey(17);
        assertSame(b, page.getFocusedItem());
        page.handleKey(11);
        assertEquals(11, b.key);
        page.handleKey(16);
        assertSame(a, page.getFocusedItem());
    }

    @Test
    public void splashCanvasMapsKeysForItsScreenAfterTheSplash() {
        DisplayController controller = new DisplayController(null, null);
        SplashCanvas canvas = new SplashCanvas(controller);
        controller.mainScreen = canvas;
        Root root = new Root();
        canvas.setInputHandler(root);
        canvas.setSplashImage(Image.createImage(10, 10));
        // While a splash image is set, keys are not passed on to the input handler.
        canvas.keyPressed(-6);
        assertTrue(root.got.isEmpty());

        canvas.setSplashImage(null);
        canvas.keyPressed(-6);
        canvas.keyPressed(Canvas.KEY_NUM5);
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        canvas.keyPressed(Canvas.KEY_POUND);
        // After the splash, -6 maps to 12, NUM5 to 5, the device UP code to 16 and # to 18, each
        // arriving at Root as 1000 plus that code.
        assertEquals(1012, root.got.get(0).type);
        assertEquals(1005, root.got.get(1).type);
        assertEquals(1016, root.got.get(2).type);
        assertEquals(1018, root.got.get(3).type);
    }

    @Test
    public void iconLabelItemShortensItsLabelAndDrawsItInsideItsCell() {
        Root root = new Root();
        IconLabelItem item = new IconLabelItem(new Container(), root, root, 0, 0, 60, 20, "通讯录", null, -1, 0, 0);
        // In a 60-wide cell the label measures as its first two characters with false and in full
        // with true.
        assertEquals(Fonts.content.stringWidth("通讯"), item.getContentWidth(false));
        assertEquals(Fonts.content.stringWidth("通讯录"), item.getContentWidth(true));

        WidgetsTest.Recorder g = new WidgetsTest.Recorder();
        IconLabelItem tab = new IconLabelItem(new Container(), root, root, 0, 0, 60, 20, "好友", Image.createImage(16, 16), 0, 16, 16);
        tab.paint(g, 40, true);
        // Painting at offset 40 must draw inside that row, from 40 up to 40 plus the row height.
        assertTrue(g.y >= 40 && g.y < 40 + tab.rowHeight);
    }
}
