/*
 * Exception adding no state to BaseException, built with or without a message.
 */
package unnamed;

public final class StringException extends BaseException {

    public StringException() {
        super();
    }

    public StringException(String message) {
        super(message);
    }
}
