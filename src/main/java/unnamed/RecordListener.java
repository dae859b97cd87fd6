/*
 * Declares a byte-block transform with input and output block sizes, set up by init and applied by
 * transform.
 */
package unnamed;

public interface RecordListener {
    int getInputBlockSize();    
    void init(boolean forEncryption, CipherParams params);
    int getOutputBlockSize();
    byte[] transform(byte[] in, int offset, int length) throws StringException;
}
