package unnamed;

import java.util.Vector;

final class TrieNode {
    Vector       children;
    char         ch;
    int          patternIndex;

    /**
     * marker is accepted but never stored.
     */
    private TrieNode(char ch, int patternIndex, byte marker) {
        this.children = new Vector(12);
        this.ch       = ch;
        this.patternIndex = patternIndex;
    }

    // The given index is ignored; every node created here starts at -1.
    TrieNode(char ch, int patternIndex) {
        this(ch, -1, (byte) 0);
    }
}
