/*
 * Checks that byte-string values compare and hash by their contents and print as # followed by hex
 * digits, and that null values all compare equal and print as NULL.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValueTest {
    /**
     * Small concrete subclasses: equals defers to the inherited comparison helper and write does
     * nothing, so only the base class's behaviour is under test.
     */
    static final class Bytes extends ByteString {
        Bytes(byte[] x) { super(x); }
        public boolean equals(Object o) { return o instanceof Datum && equalsBytes((Datum) o); }
        void write(DataWriter dos) {}
    }

    static final class Null extends NullValue {
        public boolean equals(Object o) { return o instanceof Datum && isNullValue((Datum) o); }
        void write(DataWriter dos) {}
    }

    @Test
    public void byteStringsCompareByContent() {
        Bytes a = new Bytes(new byte[] {1, (byte) 0xAB}), b = new Bytes(new byte[] {1, (byte) 0xAB});
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new Bytes(new byte[] {1, (byte) 0xAB, 0}));
        // Two all-zero arrays of different lengths must hash apart.
        assertNotEquals(new Bytes(new byte[2]).hashCode(), new Bytes(new byte[3]).hashCode());
        assertNotEquals(a, new Null());
        // Bytes 1 and 0xAB print as 01 and ab, keeping the leading zero.
        assertEquals("#01ab", a.toString());
    }

    @Test
    public void nullValuesAreAllEqual() {
        assertEquals(new Null(), new Null());
        assertEquals(new Null().hashCode(), new Null().hashCode());
        assertEquals("NULL", new Null().toString());
    }
}
