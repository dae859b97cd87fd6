/*
 * Unchecked exception with a message, so callers need not declare it.
 */
package unnamed;

public final class CipherException extends RuntimeException {

    public CipherException(String message) {
        super(message);
    }
}
