package unnamed;

/**
 * Keys of settings (record type 10). The login page's mute box is the sound setting, stored
 * negated, and its invisible-login box is HIDDEN_LOGIN.
 */
public final class ResourceKeys {

	/**
	 * Each string is the key a setting is kept under. Its text must stay the same for saved values
	 * to be found.
	 */
	public static final String AUTO_LOGIN = "auto_login";
	public static final String BASIC_URL = "basic_url";
	public static final String DEFAULT_WEATHER_CITY = "default_weather_city";
	public static final String HIDDEN_LOGIN = "hidden_login";
	public static final String LATEST_VERSION = "latest_version";
	public static final String PIM_BATCH_SIZE = "pim_batch_size";
	public static final String REGION = "region";
	public static final String REMEMBER_PASSWORD = "remember_password";
	public static final String SERVICE_FLAG = "service_flag";
	public static final String SKIN_INDEX = "skin_index";
	public static final String SOUND = "sound";
	public static final String VIBRATE = "vibrate";
}
