/*
 * Callback interface that receives the user info whenever it is reported as changed.
 */
package unnamed;

public interface AgentListener {
    void onUserInfoChanged(UserInfo user);
}
