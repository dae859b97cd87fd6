package unnamed;

/**
 * A contact's details as the server last sent them (record type 1), keyed by user id; the
 * version lets the next request skip unchanged details.
 */
public final class ContactInfo extends Record {

	public String id;
	public String version;
	public String nickname;
	public String mobileNo;
	public String accountNo;
	public String region;
	// The page that asked for the details (request 313's pageId); the details page goes back to it.
	public Object page;

	/**
	 * The record id is the user id, so newer details replace the older ones of the same user.
	 */
	public final String getId() {
		return id;
	}

	public final String getVersion() {
		return version;
	}
}
