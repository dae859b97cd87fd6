package unnamed;

/**
 * Parameters that clear a cipher's key.
 */
public final class NullParams implements CipherParams {
}
