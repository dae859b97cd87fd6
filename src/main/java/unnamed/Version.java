package unnamed;

/**
 * Message ids: the current time in milliseconds, moved on when two ids would be equal.
 */
public final class Version {

	private static long lastId;

	public static synchronized long newMessageId() {
		long id = System.currentTimeMillis();
		// Ids stay strictly increasing even with two calls in one millisecond or a clock that goes
		// back.
		if (id <= lastId) {
			id = lastId + 1;
		}
		lastId = id;
		return id;
	}
}
