package unnamed;

/**
 * Small static helpers shared by the record code and the pages.
 */
public final class Utils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static Integer toInteger(int value) {
        return new Integer(value);
    }

    // Big-endian, as RecordCache writes key lengths.
    public static byte[] intToBytes(int value) {
        // Example: 258 gives the bytes 0, 0, 1, 2.
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int bytesToInt(byte[] b) {
        // Masking with 0xFF stops sign extension, so the bytes 0, 0, 1, 2 give 258 and -1
        // round-trips; b needs at least 4 bytes.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    // Replaces each {i} with args[i].
    public static String format(String pattern, String[] args) {
        for (int i = 0; i < args.length; i++) {
            String mark = "{" + i + "}";
            int at;
            // Every occurrence is replaced: "{0}+{0}" with {"x"} gives "x+x", and a null arg
            // inserts "null".
            while ((at = pattern.indexOf(mark)) >= 0) {
                pattern = pattern.substring(0, at) + args[i] + pattern.substring(at + mark.length());
            }
        }
        return pattern;
    }
}
