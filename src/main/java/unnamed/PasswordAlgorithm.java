package unnamed;

/**
 * PKCS#1 v1.5 block type 2 encryption over RsaEngine; the server decrypts.
 */
public final class PasswordAlgorithm implements RecordListener {

    // 0x00, 0x02, at least 8 padding bytes and the 0x00 separator.
    private static final int OVERHEAD = 11;

    private final RsaEngine engine = new RsaEngine();
    private final PrngRandom random = new PrngRandom();

    public final void init(boolean forEncryption, CipherParams params) {
        engine.init(forEncryption, params);
    }

    // The engine's input block already leaves out the leading 0x00.
    public final int getInputBlockSize() {
        // Example: an engine input block of 127 bytes leaves at most 117 bytes of data.
        return engine.getInputBlockSize() + 1 - OVERHEAD;
    }

    public final int getOutputBlockSize() {
        return engine.getOutputBlockSize();
    }

    public final byte[] transform(byte[] in, int offset, int length) throws StringException {
        if (length > getInputBlockSize()) {
            throw new StringException("input too large");
        }
        byte[] block = new byte[engine.getInputBlockSize()];
        block[0] = 2;
        // end is the index of the 0x00 separator, and the padding fills indexes 1 to end - 1. With
        // a 127-byte block and 20 bytes of input, end is 106, there are 105 padding bytes, and the
        // data fills 107 to 126.
        int end = block.length - length - 1;
        byte[] pad = new byte[end - 1];
        random.fillBytes(pad);
        for (int i = 0; i < pad.length; i++) {
            // padding bytes must not be zero
            while (pad[i] == 0) {
                pad[i] = (byte) random.nextInt();
            }
        }
        System.arraycopy(pad, 0, block, 1, pad.length);
        block[end] = 0;
        System.arraycopy(in, offset, block, end + 1, length);
        return engine.convertToBytes(engine.processBlock(engine.toInteger(block, 0, block.length)));
    }
}
