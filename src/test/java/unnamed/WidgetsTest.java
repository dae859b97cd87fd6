/*
 * Drives the page widgets under the emulator: how a text block wraps, how an item list groups,
 * paints and moves through its items, and which event type and object a focused item sends its
 * page on OK. Recorder stands in for Graphics and keeps only the strings drawn, so painting is
 * compared as text, while Page keeps every Message handed to handleEvent.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetsTest {

    /** Keeps the strings drawn on it and the last one's y, and ignores the rest. */
    static final class Recorder extends Graphics {
        final List<String> drawn = new ArrayList<>();
        int y;

        public void drawString(String s, int x, int y, int anchor) { drawn.add(s); this.y = y; }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void drawImage(Image img, int x, int y, int anchor) { }
        public void setFont(Font f) { }
        public void setColor(int c) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void clipRect(int x, int y, int w, int h) { }
        public void setClip(int x, int y, int w, int h) { }
        public int getClipX() { return 0; }
        public int getClipY() { return 0; }
        public int getClipWidth() { return 0; }
        public int getClipHeight() { return 0; }
    }

    /** The owner page, keeping the events its items fire. */
    static final class Page extends BasePage {
        final List<Message> events = new ArrayList<>();

        Page() {
            super(null, 0, 0, 240, 300, "t");
        }

        public void handleEvent(Message m) {
            events.add(m);
        }

        /**
         * Throws if nothing was fired yet, so it is called only after a key that sends an event.
         */
        Message last() {
            return events.get(events.size() - 1);
        }
    }

    @BeforeClass
    public static void emulator() throws Exception {
        Emulator.start();
    }

    /**
     * Returns the block's painted strings in drawing order, one for each wrapped line.
     */
    private static List<String> lines(TextBlock block) {
        Recorder g = new Recorder();
        block.paint(g, 0, false);
        return g.drawn;
    }

    @Test
    public void textBlockWrapsChineseAnywhereAndLatinAtSpaces() {
        Page page = new Page();
        // The width holds exactly four Chinese characters, so six break after four with no space
        // needed, and the trailing newline adds an empty third line.
        int chinese = Fonts.content.stringWidth("飞信飞信");
        TextBlock block = new TextBlock(page, 0, 0, chinese, 0, "飞信飞信飞信\n", 0);
        assertEquals(List.of("飞信飞信", "飞信", ""), lines(block));
        assertEquals(3 * block.lineHeight, block.getHeight());

        // The width fits "hello wor" but not "hello world", so the break falls after the space,
        // which stays on the first line.
        block = new TextBlock(page, 0, 0, Fonts.content.stringWidth("hello wor"), 0, "hello world", 0);
        assertEquals(List.of("hello ", "world"), lines(block));
    }

    @Test
    public void itemListPanelKeepsItemsByGroupUnderTitles() {
        ItemListPanel panel = new ItemListPanel(new Page(), 0, 0, 240, 200, 1, false);
        panel.addGroup("0", "天气预报");
        panel.addGroup("1", "服务");
        WeatherItem a = new WeatherItem("晴", "", "0", 1);
        WeatherItem b = new WeatherItem("新闻", "http://n", "1", 0);
        WeatherItem c = new WeatherItem("雨", "", "0", 1);
        // Each item joins the group named by its third argument, and each group keeps its items in
        // the order added, skipping other groups' items.
        panel.addItem(a);
        panel.addItem(b);
        panel.addItem(c);
        assertArrayEquals(new ListItem[] {a, c}, panel.getItems("0"));
        assertArrayEquals(new ListItem[] {b}, panel.getGroupItems("1"));
        // An unknown group gives an empty array, not null.
        assertEquals(0, panel.getItems("2").length);
        panel.clearGroup("1");
        assertEquals(0, panel.getItems("1").length);

        // OK opens the focused group, DOWN goes to its first item.
        panel.setGroupTitle("0", "天气预报 (北京)");
        panel.pressKey(11);
        panel.pressKey(17);
        assertSame(a, panel.getFocusedItem());
        Recorder g = new Recorder();
        panel.paint(g, 0, true);
        // The open group draws its title after - with its items under it; the closed group shows
        // only + and its title.
        assertEquals(List.of("- 天气预报 (北京)", "晴", "雨", "+ 服务"), g.drawn);
    }

    @Test
    public void activatedItemsReachTheOwnerPage() {
        Page page = new Page();
        ListItem listItem = new ListItem(page, 0, 0, "看看谁在线");
        TextBlock tagged = new TextBlock(page, 0, 0, 200, 0, "你好！", 0);
        tagged.setTag("0");
        MessageList messages = new MessageList(page, 0, 0, 240, 100);
        messages.addMessage("在吗", null, "我", "12:00");
        InputBar bar = new InputBar(page, 0, 0, 240, 0);
        Item[] items = {listItem, tagged, messages, bar};
        // Expected event type for each item in turn: list item and input bar both 114, text block
        // 105, message list 135.
        int[] types = {114, 105, 135, 114};
        // The message list sends its selected entry as the object, while the others send
        // themselves.
        Object[] objects = {listItem, tagged, messages.getSelectedEntry(), bar};
        for (int i = 0; i < items.length; i++) {
            page.addItem(items[i]);
            page.setFocus(items[i]);
            page.handleKey(11);
            assertEquals(types[i], page.last().type);
            assertSame(objects[i], page.last().get("object"));
        }
        assertEquals("在吗", messages.getSelectedEntry().getContentText());

        // DOWN goes from the text field to the buttons, RIGHT along them.
        page.handleKey(17);
        List<Integer> fired = new ArrayList<>();
        // Each round presses OK on the focused button, then RIGHT to the next, so six buttons fire
        // one after another.
        for (int i = 0; i < 6; i++) {
            page.handleKey(11);
            fired.add(page.last().type);
            page.handleKey(15);
        }
        assertEquals(List.of(120, 121, 145, 122, 123, 142), fired);
    }
}
