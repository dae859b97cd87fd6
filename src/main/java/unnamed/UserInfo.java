package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The logged-in user (record type 9). The numbers and names are kept between runs; status (the
 * server's login answer) and state (the user's presence) belong to one session.
 */
public final class UserInfo extends Record {

	public String id;
	public String uri;
	public String mobileNo;
	public String accountNo;
	public String nickname;
	/**
	 * Session only; toBytes does not write it.
	 */
	public int status;
	public int state;

	public final String getId() {
		return id;
	}

	public final String getUri() {
		return uri;
	}

	public final String getMobileNo() {
		return mobileNo;
	}

	public final String getFetionNo() {
		return accountNo;
	}

	public final String getNickname() {
		return nickname;
	}

	// The text that introduces the user in a friend request.
	public final String getDescription() {
		return nickname;
	}

	public final int getStatus() {
		return status;
	}

	public final int getState() {
		return state;
	}

	// Forgets the last session's answer and presence before a new login.
	public final void reload() {
		status = 0;
		state = 0;
	}

	/**
	 * The order id, uri, mobileNo, accountNo, nickname must match fromBytes.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataWriter writer = new DataWriter(output);
		writeText(writer, id);
		writeText(writer, uri);
		writeText(writer, mobileNo);
		writeText(writer, accountNo);
		writeText(writer, nickname);
		byte[] data = output.toByteArray();
		closeStreams(output, writer);
		return data;
	}

	/**
	 * status and state start at 0, as they are not stored.
	 */
	public static UserInfo fromBytes(byte[] data) {
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			DataReader reader = new DataReader(input);
			UserInfo user = new UserInfo();
			user.id = readText(reader);
			user.uri = readText(reader);
			user.mobileNo = readText(reader);
			user.accountNo = readText(reader);
			user.nickname = readText(reader);
			closeStreams(input, reader);
			return user;
		} catch (IOException ioe) {
			// ignored.
		}
		// A short or broken record gives null, not a partial user.
		return null;
	}

	// A flag before each text keeps null apart from "".
	private static void writeText(DataWriter writer, String text) throws IOException {
		writer.writeBoolean(text != null);
		if (text != null) {
			writer.writeUTF(text);
		}
	}

	/**
	 * False reads as null, true as the UTF string that follows.
	 */
	private static String readText(DataReader reader) throws IOException {
		return reader.readBoolean() ? reader.readUTF() : null;
	}
}
