/*
 * Matches a stream of characters, fed one at a time, against the keys of PatternTable.patterns
 * using a character trie held in static root nodes shared by all instances. advance takes a
 * character with its position, and step walks one trie level. The public fields state, matchStart
 * and matchLength report progress: state 0 means no partial match, 1 inside a key and 2 a full key
 * seen. After a full match advance ignores input until reset. getMatchCode returns the matched
 * key's table index as a string, or "-1".
 */
package unnamed;

import java.util.Vector;

public final class TrieMatcher {
	/**
	 * Holds the characters of the current partial or full match; a mismatch empties it.
	 */
	public StringBuffer buffer = new StringBuffer();
	public int state;
	public int matchLength;
	public int matchStart;
	/**
	 * The constructor rebuilds this shared trie each time. Re-inserting the same keys adds no
	 * nodes, because each path already exists and insertKey returns at its last character.
	 */
	private static Vector rootNodes = new Vector(12);
	private Vector currentNodes;
	private int matchedIndex = -1;

	public TrieMatcher() {
		buildTrie();
		currentNodes = rootNodes;
	}

	public final void reset() {
		buffer.setLength(0);
		state = 0;
		matchLength = 0;
		matchStart = 0;
		currentNodes = rootNodes;
		matchedIndex = -1;
	}

	/**
	 * Positions must exceed matchLength to count. With key "ab": advance(1,'a') gives state 1 and
	 * matchLength 1, then advance(2,'b') gives state 2 and matchLength 2.
	 */
	public final void advance(int position, char nextChar) {
		if (state == 2 || position <= matchLength) {
			return;
		}
		step(nextChar);
		if (state == 0) {
			matchStart = position;
			matchLength = position;
			if (this instanceof TrieMatcher) {
				// On a mismatch the same character is tried again from the root so it can start a
				// new key. If it does, matchStart moves back one, e.g. from 2 to 1.
				step(nextChar);
				if (state == 1) {
					matchStart--;
				}
			}
		} else {
			if (state == 1) {
				matchLength = position;
			} else if (state == 2) {
				matchLength++;
			}
		}
	}

	private static void buildTrie() {
		for (int i = 0; i < PatternTable.patterns.length; i++) {
			insertKey(PatternTable.patterns[i], rootNodes, i);
		}
	}

	// follows the existing nodes along the key's prefix, then adds the rest as new nodes
	private static void insertKey(String key, Vector nodes, int code) {
		char firstChar;
		Vector siblings = nodes;
		outer:
		while (true) {
			// Keys must be non-empty; charAt(0) throws on "".
			firstChar = key.charAt(0);
			int nodeCount = siblings.size();
			if (nodeCount > 0) {
				for (int i = 0; i < nodeCount; i++) {
					TrieNode child = (TrieNode) siblings.elementAt(i);
					if (firstChar == child.ch) {
						if (key.length() != 1) {
							key = key.substring(1);
							siblings = child.children;
							continue outer;
						} else {
							// A key that ends on an existing node adds nothing and its index is
							// not recorded, e.g. a duplicate key.
							return;
						}
					}
				}
			}
			break;
		}
		// The unmatched rest becomes a new chain: "abc" in an empty list gives a→b→c, with the
		// index only on c.
		TrieNode newNode = new TrieNode(firstChar, -1);
		if (key.length() == 1) {
			// patternIndex is set on the last node only; -1 marks an inner node.
			newNode.patternIndex = code;
		} else {
			insertKey(key.substring(1), newNode.children, code);
		}
		siblings.addElement(newNode);
	}

	private void step(char character) {
		buffer.append(character);
		int nodeCount = currentNodes.size();
		for (int i = 0; i < nodeCount; i++) {
			TrieNode child = (TrieNode) currentNodes.elementAt(i);
			if (child.ch == character) {
				// The first node reached that carries an index completes the match and returns the
				// walk to the root.
				if (child.patternIndex >= 0) {
					matchedIndex = child.patternIndex;
					currentNodes = rootNodes;
					state = 2;
				} else {
					state = 1;
					currentNodes = child.children;
				}
				return;
			}
		}
		// A mismatch empties the buffer, including the character just appended.
		state = 0;
		buffer.setLength(0);
		currentNodes = rootNodes;
	}

	public final String getMatchCode() {
		// Returns "-1" before any match and after reset.
		return Integer.toString(matchedIndex);
	}
}
