package unnamed;

import java.util.Vector;

final class TrieNode {
    Vector       children;
    char         ch;
    int          depth;

    /**
     * marker is accepted but never stored.
     */
    private TrieNode(char ch, int depth, byte marker) {
        this.children = new Vector(12);
        this.ch       = ch;
        this.depth    = depth;
    }

    // The given depth is ignored; every node created here starts at -1.
    TrieNode(char ch, int depth) {
        this(ch, -1, (byte) 0);
    }
}
