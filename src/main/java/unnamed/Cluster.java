package unnamed;

/**
 * A group (record type 3), keyed by its uri, which is also the peer id of its conversation.
 */
public final class Cluster extends Record {

	public String id;
	public String clusterNumber;
	public String name;
	// 2 for an advanced group.
	public int type;
	public String categoryId;
	public int heat;
	public String intro;
	public String announcement;
	/**
	 * Stored apart from members; nothing here keeps it equal to members.length.
	 */
	public int memberCount;
	// The members' names.
	public String[] members;
	// 3 when the user blocks the group's messages.
	public int receivePolicy;
	// 1 or 2 when the user manages the group.
	public int role;

	public final String getId() {
		return id;
	}

	public final String getClusterNumber() {
		return clusterNumber;
	}

	public final String getName() {
		return name;
	}

	public final int getType() {
		return type;
	}

	public final String getCategoryId() {
		return categoryId;
	}

	public final int getHeat() {
		return heat;
	}

	public final String getIntro() {
		return intro;
	}

	public final String getAnnouncement() {
		return announcement;
	}

	/**
	 * Same value as getAnnouncement.
	 */
	public final String getNotice() {
		return getAnnouncement();
	}

	public final int getMemberCount() {
		return memberCount;
	}

	public final int getReceivePolicy() {
		// Compare with 3 to tell whether the group's messages are blocked.
		return receivePolicy;
	}

	public final int getRole() {
		// 1 or 2 means the user manages the group; any other value means they do not.
		return role;
	}
}
