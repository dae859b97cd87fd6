/*
 * Stores a document as UTF-8 bytes in record 1 of a record store named after it, reads it back
 * from there, and turns the text into an XmlNode tree with a small stack-based scanner. Errors are
 * caught in both directions: saving then stops, and loading returns an empty root. The parser
 * handles elements, attributes, text and the five standard entities, and it skips comments,
 * processing instructions and declarations.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Keeps XML documents by name, each in a record store of its own, and parses documents into
 * XmlNode trees.
 */
public final class Storage {

    public static void saveDocument(String name, String xml) {
        try {
            // Passing true creates the store on the first save.
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = xml.getBytes("utf-8");
            // In a fresh store the first added record gets id 1, and later saves overwrite that
            // record, so the store holds one record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // A missing or unreadable document gives an empty root, so callers can search it.
    public static XmlNode loadDocument(String name) {
        try {
            // Passing false means a name that was never saved throws, and the catch below handles
            // it.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return parse(new String(data, "utf-8"));
        } catch (Exception e) {
            return new XmlNode();
        }
    }

    /**
     * Returns a root node whose children are the document's top elements.
     */
    public static XmlNode parse(String xml) {
        XmlNode root = new XmlNode();
        // stack[depth] is the element that receives new text and children, and stack[0] is the
        // root.
        XmlNode[] stack = new XmlNode[32];
        int depth = 0;
        stack[0] = root;
        int pos = 0;
        int length = xml.length();
        while (pos < length) {
            int open = xml.indexOf('<', pos);
            if (open < 0) {
                open = length;
            }
            // Text between tags is decoded and appended to the open element, so text split by a
            // skipped comment joins up. For example, "<a>x<!--c-->y</a>" gives a.text "xy".
            if (open > pos) {
                XmlNode current = stack[depth];
                String text = decode(xml.substring(pos, open));
                current.text = current.text == null ? text : current.text + text;
            }
            if (open >= length) {
                break;
            }
            if (xml.startsWith("<!--", open)) {
                pos = xml.indexOf("-->", open) + 3;
                continue;
            }
            int close = xml.indexOf('>', open);
            char first = xml.charAt(open + 1);
            // Covers forms such as "<?xml ...?>" and "<!DOCTYPE ...>", which are skipped up to
            // their first '>'.
            if (first == '?' || first == '!') {
                pos = close + 1;
                continue;
            }
            if (first == '/') {
                // A closing tag pops one level without checking its name, and depth never drops
                // below the root.
                if (depth > 0) {
                    depth--;
                }
                pos = close + 1;
                continue;
            }
            XmlNode node = new XmlNode();
            // For "<br/>" the end excludes the slash, so the slash is read neither as part of the
            // name nor as an attribute.
            boolean empty = xml.charAt(close - 1) == '/';
            int i = open + 1;
            int end = empty ? close - 1 : close;
            while (i < end && xml.charAt(i) > ' ') {
                i++;
            }
            node.type = xml.substring(open + 1, i);
            // Each attribute is found at the next '=' before the tag end. The character after '='
            // is taken as the quote, and the value runs to the next copy of that character. For
            // example, ` id="7"` gives key "id" with value "7", and i moves past the closing
            // quote.
            while (true) {
                int eq = xml.indexOf('=', i);
                if (eq < 0 || eq >= end) {
                    break;
                }
                String key = xml.substring(i, eq).trim();
                char quote = xml.charAt(eq + 1);
                int valueEnd = xml.indexOf(quote, eq + 2);
                node.attributes.put(key, decode(xml.substring(eq + 2, valueEnd)));
                i = valueEnd + 1;
            }
            // The node is attached before it is pushed, so a self-closing element stays a leaf,
            // while an open one collects the text and children that follow until its closing tag.
            stack[depth].addChild(node);
            if (!empty) {
                stack[++depth] = node;
            }
            pos = close + 1;
        }
        return root;
    }

    /**
     * The entries come in pairs: an entity, then the character it stands for.
     */
    private static final String[] ENTITIES = {"&lt;", "<", "&gt;", ">", "&quot;", "\"", "&apos;", "'", "&amp;", "&"};

    private static String decode(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int j = 0;
            if (c == '&') {
                for (; j < ENTITIES.length; j += 2) {
                    if (text.startsWith(ENTITIES[j], i)) {
                        out.append(ENTITIES[j + 1]);
                        i += ENTITIES[j].length();
                        break;
                    }
                }
            }
            // j reaches ENTITIES.length only when no entity matched, so an unknown form such as
            // "&nbsp;" keeps its '&' as plain text and the rest follows as text.
            if (c != '&' || j == ENTITIES.length) {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
