/*
 * Keeps one 64-bit state: seeding folds a value in with a multiply-add, and each byte takes bits
 * 24 to 31 after three shift-xor steps. The constructor seeds from the entropy source before any
 * output.
 */
package unnamed;

/**
 * An xorshift generator that mixes in fresh entropy every 4096 bytes.
 */
public final class ReseedingSource implements RandomSource {

    private final EntropySource entropy;
    private long state;
    private int produced;

    public ReseedingSource(EntropySource entropy) {
        this.entropy = entropy;
        addSeedMaterial(entropy.getSeed());
    }

    public synchronized void addSeedMaterial(long seed) {
        state = state * 6364136223846793005L + seed + 1442695040888963407L;
        // A zero state would stay zero under the shift-xor steps, and every byte would be 0.
        if (state == 0) {
            state = 1;
        }
    }

    public synchronized void nextBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // The counter starts over after each reseed, so fresh entropy goes in every 4097
            // bytes.
            if (++produced > 4096) {
                produced = 0;
                addSeedMaterial(entropy.getSeed());
            }
            state ^= state << 13;
            state ^= state >>> 7;
            state ^= state << 17;
            bytes[i] = (byte) (state >>> 24);
        }
    }
}
