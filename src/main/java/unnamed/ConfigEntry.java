/*
 * Stores one setting as two modified-UTF-8 strings, key then value, each with its length in front.
 * toBytes and fromBytes are inverses, so the agent reloads each stored setting under the same key.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One setting (record type 10): a key and its text value.
 */
public final class ConfigEntry extends Record {

	public String key;
	public String value;

	public ConfigEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public final String getId() {
		return key;
	}

	public final String getValue() {
		return value;
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataWriter writer = new DataWriter(output);
		writer.writeUTF(key);
		writer.writeUTF(value);
		// The bytes are taken before the streams are closed.
		byte[] data = output.toByteArray();
		closeStreams(output, writer);
		return data;
	}

	public static ConfigEntry fromBytes(byte[] data) {
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			DataReader reader = new DataReader(input);
			ConfigEntry entry = new ConfigEntry(reader.readUTF(), reader.readUTF());
			closeStreams(input, reader);
			return entry;
		} catch (IOException ioe) {
			// ignored.
		}
		// A truncated or unreadable record comes back as null, and the agent's loader skips it.
		return null;
	}
}
