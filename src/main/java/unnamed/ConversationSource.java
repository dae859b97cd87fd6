package unnamed;

/**
 * What a page gives a chat page when it opens one in the middle of its own work: the
 * conversation, and the page and text to return to when the chat page is left.
 */
public final class ConversationSource {

	public Conversation conversation;
	public Object pendingTarget;
	public String pendingText;

	public final void bindConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	// Hands the text back to the waiting page as Message 60, as the text pickers do.
	public final void resume(Object target, String text) {
		// The pending text is cleared before the message is handled, so the handler finds none
		// left. target must be a Screen, or the cast throws.
		pendingText = null;
		Message message = new Message(60);
		message.put("object", text);
		((Screen) target).handleEvent(message);
	}
}
