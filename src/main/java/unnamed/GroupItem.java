package unnamed;

/**
 * A group found by a group search.
 */
public final class GroupItem extends Record {

	public String id;
	public String name;

	/**
	 * Returns id as assigned, which is null until something sets it.
	 */
	public final String getId() {
		return id;
	}
}
