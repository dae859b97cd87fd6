package unnamed;

import java.util.Hashtable;

/**
 * Counts how often each numbered user action happened.
 */
public final class StatsReporter {

	public static final Hashtable counts = new Hashtable();

	/**
	 * Synchronized so two threads counting the same event don't lose an increment.
	 */
	public static synchronized void report(int event) {
		Integer key = new Integer(event);
		Integer count = (Integer) counts.get(key);
		counts.put(key, new Integer(count == null ? 1 : count.intValue() + 1));
	}
}
