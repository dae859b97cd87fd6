/*
 * Represents an XML element as a type, a String attribute table, optional text and an ordered
 * child list. Adding, copying, printing and searching the child list all lock that Vector.
 * toString renders the subtree as indented markup. findChild searches direct children before
 * descending into each child's subtree, and can unlink the match from its parent.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlNode {

    public String type;
    public Hashtable attributes = new Hashtable(1);
    private Vector children = new Vector(1);
    public String text;

    public final XmlNode addChild(XmlNode child) {
        synchronized(this.children) {
            this.children.addElement(child);
        }

        // Returns this node, not the child, so calls can be chained.
        return this;
    }

    public final String getType() {
        return this.type;
    }

    public final String getProperty(String name) {
        return (String)this.attributes.get(name);
    }

    public final XmlNode[] getChildren() {
        synchronized(this.children) {
            XmlNode[] nodes = new XmlNode[this.children.size()];
            // Returns a snapshot; changing the array does not change the node.
            this.children.copyInto(nodes);
            return nodes;
        }
    }

    public final String toString() {
        return this.toString(0);
    }

    private String toString(int depth) {
        StringBuffer buffer = new StringBuffer();
        buffer.append('\n');
        // Each element begins on a new line, indented by one tab per depth level.
        appendIndent(buffer, depth);
        buffer.append('<');
        buffer.append(this.type);
        if(this.attributes.size() != 0) {
            // Attributes follow Hashtable enumeration order, and values are written as-is inside
            // double quotes.
            Enumeration keys = this.attributes.keys();

            while(keys.hasMoreElements()) {
                buffer.append(' ');
                String key = (String)keys.nextElement();
                buffer.append(key);
                buffer.append('=');
                buffer.append('\"');
                buffer.append(this.attributes.get(key));
                buffer.append('\"');
            }
        }

        synchronized(this.children) {
            // Null or blank text with no children gives a self-closing tag; node a holding child b
            // renders as newline, <a>, newline, tab, <b />, then </a>.
            if(this.children.size() != 0 || this.text != null && !"".equals(this.text.trim())) {
                buffer.append('>');
                if(this.text != null && !"".equals(this.text.trim())) {
                    buffer.append(this.text);
                }

                if(this.children.size() != 0) {
                    int count = this.children.size();

                    for(int index = 0; index < count; ++index) {
                        buffer.append(((XmlNode)this.children.elementAt(index)).toString(depth+1));
                    }
                }

                buffer.append("</");
                buffer.append(this.type);
                buffer.append('>');
            } else {
                buffer.append(" />");
            }

            return buffer.toString();
        }
    }

    private static void appendIndent(StringBuffer buffer, int depth) {
        for(int i = 0; i < depth; ++i) {
            buffer.append('\t');
        }

    }
    public XmlNode findChild(String type, boolean remove) {
        XmlNode child;
        synchronized(this.children) {
            int count = this.children.size();

            for(int index = 0; index < count; ++index) {
                child = (XmlNode)this.children.elementAt(index);
                // type must be non-null because equals is called on it; a child with a null type
                // never matches.
                if(type.equals(child.type)) {
                    // Removal happens only in the list that directly holds the match, and the
                    // first match in list order wins.
                    if(remove) {
                        this.children.removeElementAt(index);
                    }

                    return child;
                }
            }

            count = this.children.size();

            for(int index = 0; index < count; ++index) {
                // The recursive search locks each child's list while this node's list is still
                // locked, and passes remove down.
                if((child = ((XmlNode)this.children.elementAt(index)).findChild(type, remove)) != null) {
                    return child;
                }
            }

            return null;
        }
    }

    public final XmlNode takeChild(String type) {
        return findChild(type, true);
    }

    public final String getChildText(String type) {
        XmlNode child;
        // Null when no node matches; a match without text also gives null.
        return (child = this.findChild(type, false)) == null?null:child.text;
    }

}
