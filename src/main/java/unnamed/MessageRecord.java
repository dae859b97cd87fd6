package unnamed;

/**
 * One message of a conversation. The sender is null for the user's own and for system messages;
 * the content is the text, or for a system notice the text and a detail.
 */
public final class MessageRecord {

	// A message id from Version.newMessageId() is also its time.
	public long time;
	public Contact sender;
	public Object content;
	// The chat page leaves type 4 out and shows the sender name of a type-5 system message.
	public int type;
	/**
	 * NewsPage shows senderName only when sender is null.
	 */
	public String senderName;
	/**
	 * A null senderUri marks the message as the user's own in MessageList.
	 */
	public String senderUri;

	public MessageRecord(long time, Contact sender, Object content, String subject, int type) {
		// The short form leaves senderName and senderUri null.
		this(time, sender, content, subject, type, null, null);
	}

	public MessageRecord(long time, Contact sender, Object content, String subject, int type,
			String senderName, String senderUri) {
		this.time = time;
		this.sender = sender;
		this.content = content;
		this.type = type;
		this.senderName = senderName;
		this.senderUri = senderUri;
	}

	public final long getTime() {
		return time;
	}

	public final Contact getSender() {
		return sender;
	}

	public final Object getContent() {
		return content;
	}

	public final int getType() {
		return type;
	}

	public final String getSenderName() {
		return senderName;
	}

	public final String getSenderUri() {
		return senderUri;
	}
}
