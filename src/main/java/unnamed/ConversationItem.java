package unnamed;

/**
 * Something that reached a conversation and waits for the open chat page; status 0 is shown.
 */
public final class ConversationItem {

	public Object payload;
	/**
	 * 0 means the item is to be shown; addMessage always uses 0.
	 */
	public int status;

	public ConversationItem(Object payload, int status) {
		this.payload = payload;
		this.status = status;
	}

	public final Object getPayload() {
		return payload;
	}

	public final int getStatus() {
		return status;
	}
}
