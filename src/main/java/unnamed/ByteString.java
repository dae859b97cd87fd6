package unnamed;

/**
 * Byte-array value compared by content; the array is stored without copying, so callers must not
 * change it afterwards.
 */
public abstract class ByteString extends BaseValue implements Listener {
    byte[] x;

    public ByteString(byte[] x) {
        if(x == null) {
            throw new NullPointerException("string cannot be null");
        } else {
            this.x = x;
        }
    }

    public int hashCode() {
        byte[] stringVal;
        if((stringVal = this.x) == null) {
            return 0;
        }
        // Seeded with length plus one, so arrays of zeros with different lengths hash differently;
        // bytes are folded from last to first.
        int hash = stringVal.length + 1;

        for(int index = stringVal.length; --index >= 0; hash ^= stringVal[index]) {
            hash *= 257;
        }

        return hash;
    }

    final boolean equalsBytes(Datum datum) {
        if(!(datum instanceof ByteString)) {
            return false;
        } else {
            ByteString other = (ByteString)datum;
            byte[] mine = this.x;
            byte[] theirs = other.x;
            byte[] bytes = mine;
            // Same array, or equal length with every byte equal, counts as equal; a non-ByteString
            // never does.
            if(mine == theirs) {
                return true;
            } else if(bytes != null && theirs != null) {
                if(bytes.length != theirs.length) {
                    return false;
                } else {
                    for(int index = 0; index != bytes.length; ++index) {
                        if(bytes[index] != theirs[index]) {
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
        // Rendered as "#" followed by the converted bytes.
        return new StringBuffer("#").append(new String(ByteCodec.convert(this.x))).toString();
    }


}
