/*
 * Callback through which an ExpiringEntry event is passed to a handler.
 */
package unnamed;

public interface PageEventHandler {
	void handleEvent(ExpiringEntry event);
}
