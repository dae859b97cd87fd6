package unnamed;

/**
 * The root screen that holds the pages; a page asks it whether the session has ended.
 */
public interface PageContainer extends PageEventHandler {
    boolean isSessionClosed();
}
