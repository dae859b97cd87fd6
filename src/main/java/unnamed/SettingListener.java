/*
 * Callback interface whose implementers receive an int code through handleNotify.
 */
package unnamed;

public interface SettingListener {
    void handleNotify(int code);
}
