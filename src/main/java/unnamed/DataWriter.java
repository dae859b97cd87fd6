/*
 * Names DataOutputStream for writing the program's stored records.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

public final class DataWriter extends DataOutputStream {

    public DataWriter(OutputStream out) {
        super(out);
    }
}
