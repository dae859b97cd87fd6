package unnamed;

import java.util.Vector;

/**
 * A group category (record type 11) with its sub-categories.
 */
public final class ClusterCategory extends Record {

	public String id;
	public String name;
	/**
	 * Each element is a ClusterCategory read the same way; when a category has no sub-categories,
	 * FetionAgent leaves an empty Vector here.
	 */
	public Vector children;

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final Vector getChildren() {
		return children;
	}
}
