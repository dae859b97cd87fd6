/*
 * Names the keys under which settings are stored and looked up; each constant is the exact key
 * text, so changing one orphans the values already saved under it.
 */
package unnamed;

/**
 * Keys of settings (record type 10).
 */
public final class ConfigKeys {

	/**
	 * Saved by the agent with the typed user name after a successful login request 201.
	 */
	public static final String ACCOUNT = "account";
	public static final String APP_LIST_MODE = "app_list_mode";
	public static final String COUNT_LIMIT = "count_limit";
	public static final String FIRST_LOGIN = "first_login";
	public static final String GROUP_LENGTH_LIMIT = "group_length_limit";
	public static final String LOGIN_INFO = "login_info";
	public static final String NETWORK_TYPE = "network_type";
	public static final String PASSWORD = "password";
	public static final String PIM_MATCHED = "pim_matched";
	public static final String PIM_SYNC_OK = "pim_sync_ok";
	public static final String SMS_LENGTH_LIMIT = "sms_length_limit";
	public static final String UPGRADE_NOTICE_TIME = "upgrade_notice_time";
	public static final String WEATHER_CITY = "weather_city";
	public static final String WEATHER_HINT = "weather_hint";
}
