package unnamed;

import java.util.Hashtable;

/**
 * A numbered message between items, pages and the container, with named parameters.
 */
public class Message {

    public int type;
    /**
     * One value per key; a second put with the same key replaces the first.
     */
    final Hashtable params = new Hashtable();

    public Message(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    // A null value removes the parameter, since Hashtable holds no nulls.
    public final void put(String key, Object value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /**
     * setParam and getParam are the same as put and get.
     */
    public final void setParam(String key, Object value) {
        put(key, value);
    }

    public final Object get(String key) {
        return params.get(key);
    }

    public final Object getParam(String key) {
        return get(key);
    }
}
