/*
 * Writes the name and then the number as two UTF strings and reads them back in the same order; a
 * failed read gives null instead of a contact.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A phone-book entry (record type 6), keyed by the last 11 digits of its number.
 */
public final class PimContact extends Record {

	public String name;
	public String number;

	public PimContact(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public final String getId() {
		// A longer number keeps only its last 11 characters, so a 13-character number with an 86
		// prefix gets the same id as its 11 digits alone.
		int length = number.length();
		return length > 11 ? number.substring(length - 11) : number;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataWriter writer = new DataWriter(output);
		// The order here must match the two reads in fromBytes.
		writer.writeUTF(name);
		writer.writeUTF(number);
		byte[] data = output.toByteArray();
		closeStreams(output, writer);
		return data;
	}

	public static PimContact fromBytes(byte[] data) {
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			DataReader reader = new DataReader(input);
			PimContact contact = new PimContact(reader.readUTF(), reader.readUTF());
			closeStreams(input, reader);
			return contact;
		} catch (IOException ioe) {
			// ignored.
		}
		return null;
	}
}
