package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A conversation (record type 5): its members by uri, its stored messages, and the items that
 * arrived since the user last read it, which the open chat page shows.
 */
public final class Conversation extends Record {

	/**
	 * Each new conversation gets a fresh id from Version.newMessageId.
	 */
	public String id = String.valueOf(Version.newMessageId());
	// The contact's or the group's uri; null for a system conversation.
	public String peerId;
	// 10 is a system conversation.
	public int type;
	public String name;
	// 5 while the chat page may not send in it.
	public int state;
	public long callId;
	public long time;
	public boolean muted;
	public int unreadCount;
	private int sequence;
	public final Hashtable members = new Hashtable();
	public final Vector messages = new Vector();
	public final Vector pendingItems = new Vector();

	public final String getId() {
		return id;
	}

	public final String getPeerId() {
		return peerId;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	// Without a name of its own the conversation is named after its members.
	public final synchronized String getName() {
		if (name != null) {
			return name;
		}
		StringBuffer names = new StringBuffer();
		Enumeration all = members.elements();
		while (all.hasMoreElements()) {
			// Names are joined with 、 in Hashtable order, which need not be the order the members
			// were added.
			names.append(names.length() > 0 ? "、" : "").append(((Buddy) all.nextElement()).getName());
		}
		// With neither a name nor members, the result is null.
		return members.isEmpty() ? null : names.toString();
	}

	public final int getState() {
		return state;
	}

	public final long getCallId() {
		return callId;
	}

	public final int nextSequence() {
		// Pre-increment, so the first number handed out is 1.
		return ++sequence;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final boolean isMuted() {
		return muted;
	}

	public final synchronized void addMember(String uri, Buddy member) {
		members.put(uri, member);
	}

	public final void putMember(String uri, Contact member) {
		addMember(uri, member);
	}

	public final synchronized void removeMember(String uri) {
		members.remove(uri);
	}

	public final Contact getMember(String uri) {
		// A null uri gives null; Hashtable.get would throw on it.
		return uri == null ? null : (Contact) members.get(uri);
	}

	public final int getMemberCount() {
		return members.size();
	}

	/**
	 * Synchronized so the array's size and the enumeration see the same members.
	 */
	public final synchronized String[] getMemberUris() {
		String[] uris = new String[members.size()];
		Enumeration keys = members.keys();
		for (int i = 0; i < uris.length; i++) {
			uris[i] = (String) keys.nextElement();
		}
		return uris;
	}

	// An unread message also waits as a pending item for the open chat page.
	public final synchronized void addMessage(MessageRecord message, boolean unread) {
		messages.addElement(message);
		if (unread) {
			// Status 0, so the open chat page shows the message.
			pendingItems.addElement(new ConversationItem(message, 0));
			unreadCount++;
		}
	}

	public final synchronized MessageRecord[] getMessages() {
		MessageRecord[] all = new MessageRecord[messages.size()];
		messages.copyInto(all);
		return all;
	}

	public final synchronized ConversationItem[] getPendingItems() {
		ConversationItem[] items = new ConversationItem[pendingItems.size()];
		pendingItems.copyInto(items);
		return items;
	}

	public final int getUnreadCount() {
		return unreadCount;
	}

	public final synchronized void setRead(boolean read) {
		if (read) {
			clearUnread();
		} else if (unreadCount == 0) {
			unreadCount = 1;
		}
	}

	public final synchronized void clearUnread() {
		unreadCount = 0;
		// The pending items go too, so an open chat page is not handed them a second time.
		pendingItems.removeAllElements();
	}
}
