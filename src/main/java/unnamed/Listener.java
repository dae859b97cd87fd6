package unnamed;

/**
 * Marks objects that an EventListeners list can hold.
 */
public interface Listener {
}
