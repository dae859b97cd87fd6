/*
 * Holds a byte array as a value whose hash and equality follow the array's contents, and prints it
 * as '#' followed by its hex digits. The constructor rejects a null array, and subclasses compare
 * contents through equalsBytes.
 */
package unnamed;

public abstract class ByteString extends BaseValue implements Listener {
    byte[] bytes;

    public ByteString(byte[] bytes) {
        if(bytes == null) {
            throw new NullPointerException("string cannot be null");
        } else {
            this.bytes = bytes;
        }
    }

    public int hashCode() {
        byte[] value;
        // Gives zero for a null array, which the field can still hold because it is
        // package-visible and not final.
        if((value = this.bytes) == null) {
            return 0;
        }
        // Starts at length+1, then for each byte from last to first multiplies by 257 and XORs in
        // the sign-extended byte; bytes {1} give 2*257=514, then 514^1=515.
        int hash = value.length + 1;

        for(int index = value.length; --index >= 0; hash ^= value[index]) {
            hash *= 257;
        }

        return hash;
    }

    final boolean equalsBytes(Datum datum) {
        if(!(datum instanceof ByteString)) {
            return false;
        } else {
            ByteString other = (ByteString)datum;
            byte[] mine = this.bytes;
            byte[] theirs = other.bytes;
            // The same array instance counts as equal without a scan.
            if(mine == theirs) {
                return true;
            } else if(mine != null && theirs != null) {
                if(mine.length != theirs.length) {
                    return false;
                } else {
                    for(int index = 0; index != mine.length; ++index) {
                        if(mine[index] != theirs[index]) {
                            return false;
                        }
                    }

                    return true;
                }
            } else {
                return false;
            }
        }
    }

    public String toString() {
        // Rendered as "#" followed by the bytes in hex.
        return new StringBuffer("#").append(new String(ByteCodec.toHex(this.bytes))).toString();
    }


}
