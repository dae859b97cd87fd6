/*
 * Names DataInputStream for reading the program's stored records.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class DataReader extends DataInputStream {

    public DataReader(InputStream in) {
        super(in);
    }
}
