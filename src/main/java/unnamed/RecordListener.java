package unnamed;

public interface RecordListener {
    int getStatus();    
    void onResult(boolean flag, CipherParams cipherparams);
    int getLevel();
    /**
     * Throws StringException when the input cannot be transformed.
     */
    byte[] transform(byte[] abyte0, int length, int initVectorLength) throws StringException;
}
