package unnamed;

/**
 * The login type is the saved network type: 1 one-key login, 3 account and password.
 */
public final class AccountKeys {

	/**
	 * This is an alias, not a separate key, so writing either name writes the same saved value.
	 */
	public static final String LOGIN_TYPE = ConfigKeys.NETWORK_TYPE;
}
