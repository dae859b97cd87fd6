package unnamed;

/**
 * Gathers seed bits from the clock, the heap and object identities.
 */
public class EntropySource {

    public long getSeed() {
        Runtime runtime = Runtime.getRuntime();
        // The object's hash is shifted into the high 32 bits before the values are mixed.
        return System.currentTimeMillis() ^ ((long) new Object().hashCode() << 32) ^ runtime.freeMemory() * 31;
    }
}
