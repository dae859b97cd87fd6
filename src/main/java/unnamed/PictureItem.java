package unnamed;

/**
 * A fetched picture (record type 7), kept under a name such as "showPicture".
 */
public final class PictureItem extends Record {

	public String name;
	public byte[] data;

	public PictureItem(String name) {
		this.name = name;
	}

	/**
	 * Keyed by name. data stays null until setData is called.
	 */
	public final String getId() {
		return name;
	}

	public final byte[] getData() {
		return data;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}
}
