/*
 * Records a numbered user action by passing it to StatsReporter.
 */
package unnamed;

public final class Statistics {

	public static void record(int event) {
		StatsReporter.report(event);
	}
}
