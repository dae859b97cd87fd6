package unnamed;

/**
 * Counts kept by the recent page about the user's contacts.
 */
public final class UserStats {
    /**
     * Starts at 0 until set.
     */
    public int friendCount;
}
