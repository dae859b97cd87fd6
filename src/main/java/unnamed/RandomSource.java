/*
 * A byte source that callers can also feed seed values into.
 */
package unnamed;

public interface RandomSource {
    void nextBytes(byte[] bytes);

    void addSeedMaterial(long seed);
}
