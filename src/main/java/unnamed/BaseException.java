/*
 * Checked exception, created with or without a message text.
 */
package unnamed;

public class BaseException extends Exception {

    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }
}
