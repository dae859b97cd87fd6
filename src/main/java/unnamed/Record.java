package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A record the agent keeps by type and id; persistent records write themselves as bytes.
 */
public abstract class Record {

    public abstract String getId();

    /**
     * null means the record has no byte form.
     */
    public byte[] toBytes() throws IOException {
        return null;
    }

    /**
     * The reader is closed before the stream it wraps, in both overloads.
     */
    static void closeStreams(InputStream input, DataReader reader) throws IOException {
        reader.close();
        input.close();
    }

    static void closeStreams(OutputStream output, DataWriter writer) throws IOException {
        writer.close();
        output.close();
    }
}
