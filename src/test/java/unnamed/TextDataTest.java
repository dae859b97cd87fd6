/*
 * Feeds text to TrieMatcher one character at a time, saves XML strings under names and reloads
 * them as XmlNode trees, and round-trips AppData through its byte form.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The trie matcher, the XML storage and AppData, which reads its document through Storage. */
public class TextDataTest {
    @BeforeClass
    public static void emulator() throws Exception {
        Emulator.start();
    }

    @Test
    public void aPatternInsideTextGivesItsMatchCode() {
        TrieMatcher matcher = new TrieMatcher();
        String text = "ok :-) fine";
        // Stops as soon as state reaches 2, the matched state, so the buffer holds just the
        // pattern; the positions passed are 1-based.
        for (int i = 0; i < text.length() && matcher.state != 2; i++) {
            matcher.advance(i + 1, text.charAt(i));
        }
        assertEquals(2, matcher.state);
        assertEquals(":-)", matcher.buffer.toString());
        // The code for ":-)" is expected to be "1", and "-1" when nothing has matched.
        assertEquals(String.valueOf(1), matcher.getMatchCode());

        matcher.reset();
        matcher.advance(1, ':');
        // Reset discards the partial ":", so a lone '-' starts no pattern and the state stays 0.
        matcher.reset();
        matcher.advance(1, '-');
        assertEquals(0, matcher.state);
        assertEquals(String.valueOf(-1), matcher.getMatchCode());
    }

    @Test
    public void aStoredDocumentIsParsedAndSearched() {
        // The node returned by loadDocument sits above the document element, so r is found as its
        // child; entity references are decoded in both attributes and text.
        Storage.saveDocument("doc", "<?xml version=\"1.0\"?><r><a k=\"x &amp; y\"><b>one &lt;1&gt;</b></a><b>two</b><c/></r>");
        XmlNode root = Storage.loadDocument("doc");
        XmlNode r = root.findChild("r", false);
        assertEquals("x & y", r.findChild("a", false).getProperty("k"));
        // getChildText on r looks only at its own children, returning "two" rather than the b
        // nested inside a.
        assertEquals("two", r.getChildText("b"));
        assertEquals("one <1>", r.findChild("a", false).getChildText("b"));
        // takeChild removes c, leaving a and b as the two children.
        assertNotNull(r.takeChild("c"));
        assertNull(r.findChild("c", false));
        assertEquals(2, r.getChildren().length);
    }

    @Test
    public void appDataRoundTripsAndReadsItsApplications() throws Exception {
        Storage.saveDocument("apps", "<applications><group name=\"g\"/></applications>");
        AppData data = new AppData();
        data.name = "apps";
        data.version = "2";
        data.source = "s";
        // Version and source survive the round trip; getApplications then loads the document named
        // by name through Storage.
        AppData back = AppData.fromBytes(data.toBytes());
        assertEquals("2", back.version);
        assertEquals("s", back.source);
        assertEquals("g", back.getApplications().findChild("group", false).getProperty("name"));
        // Bytes that cannot be decoded give null.
        assertNull(AppData.fromBytes(new byte[] {0, 9}));
    }
}
