package unnamed;

/**
 * A contact (record type 0), keyed by its user id.
 */
public final class Contact extends Buddy {

	public String uri;
	public String mobileNumber;
	// "0.0:0:0" when the contact has no client to receive instant messages.
	public String clientAddress = "";
	public int deviceType;
	// 2 when the contact is not yet a friend.
	public int relation;
	// 0 when the contact takes SMS.
	public int smsState;
	public int friendCount;
	public boolean blocked;
	public boolean smsOnly;

	/**
	 * The user id is the record id.
	 */
	public final String getUserId() {
		return getId();
	}

	public final String getUri() {
		return uri;
	}

	public final String getMobileNumber() {
		return mobileNumber;
	}

	public final String getClientAddress() {
		return clientAddress;
	}

	public final int getDeviceType() {
		return deviceType;
	}

	public final int getRelation() {
		return relation;
	}

	public final int getSmsState() {
		return smsState;
	}

	public final int getFriendCount() {
		return friendCount;
	}

	/**
	 * This is the presence value under another name.
	 */
	public final int getStatusCode() {
		return getPresence();
	}

	public final boolean isOffline() {
		// -1 is offline. ContactPage also shows any code it does not know as offline.
		return getPresence() == -1;
	}

	public final boolean isBlocked() {
		return blocked;
	}

	public final boolean isSmsOnly() {
		return smsOnly;
	}
}
