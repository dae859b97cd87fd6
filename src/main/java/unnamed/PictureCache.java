package unnamed;

/**
 * Where the picture of one index is fetched and when it may be shown (record type 19).
 */
public final class PictureCache extends Record {

	public int index;
	public String url;
	public long startTime;
	public long endTime;

	/**
	 * The id is the index as text, so two entries with the same index share an id.
	 */
	public final String getId() {
		return String.valueOf(index);
	}

	public final String getUrl() {
		return url;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final long getEndTime() {
		return endTime;
	}
}
