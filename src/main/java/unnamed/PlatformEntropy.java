package unnamed;

/**
 * Adds scheduling jitter: how many yields fit into one clock tick varies from run to run.
 */
public final class PlatformEntropy extends EntropySource {

    public long getSeed() {
        // Busy-waits until the clock ticks, so a call can take up to one tick.
        long start = System.currentTimeMillis();
        long spins = 0;
        while (System.currentTimeMillis() == start) {
            Thread.yield();
            spins++;
        }
        return super.getSeed() ^ (spins << 17);
    }
}
