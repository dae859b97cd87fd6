/*
 * Holds an application record of name, version and source, written by toBytes as three UTF strings
 * in that order and read back by fromBytes in the same order. getApplications lazily loads the
 * stored document named by name and caches its applications child.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class AppData extends Record {

	// 应用缓存根结点
	public XmlNode applicationsCache;
	public String name;
	public String version;
	public String source;

	public final String getId() {

		return "ams_data";
	}

	// 获取根结点
	public XmlNode getApplications() {

		// Loads only once, because later calls skip storage after a non-null result is cached; a
		// null name leaves the cache null.
		if (applicationsCache == null && name != null) {
			applicationsCache = Storage.loadDocument(name)
					.findChild("applications", false);
		}

		return applicationsCache;
	}

	// 序列化本类数据
	public byte[] toBytes() throws IOException {

		if (name == null) {
			return null;
		}

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataWriter writer = new DataWriter(output);

		writer.writeUTF(name);
		writer.writeUTF(version);
		writer.writeUTF(source);

		byte[] data = output.toByteArray();
		closeStreams(output, writer);

		return data;
	}

	// 反序列化本类数据
	public static AppData fromBytes(byte[] data) {

		try {

			ByteArrayInputStream input = new ByteArrayInputStream(data);
			DataReader reader = new DataReader(input);
			AppData appData = new AppData();

			appData.name = reader.readUTF();
			appData.version = reader.readUTF();
			appData.source = reader.readUTF();
			closeStreams(input, reader);

			return appData;
		} catch (IOException ioe) {
			// ignored.
		}

		// Reached when reading fails, so callers get null instead of an exception.
		return null;
	}
}
