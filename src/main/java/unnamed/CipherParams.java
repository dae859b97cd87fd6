package unnamed;

/**
 * Parameters a cipher is initialised with.
 */
public interface CipherParams {
}
