/*
 * Keeps added listeners in a Vector in insertion order, duplicates included.
 */
package unnamed;

import java.util.Vector;

public final class EventListeners {

    Vector listeners = new Vector();

    public final void addListener(Listener listener) {
        this.listeners.addElement(listener);
    }
}
