/*
 * Stand-in for the JSR-75 PIM API (the phone book), which no package registry serves and
 * MicroEmulator does not provide. It holds only what the program calls. The phone's contacts come
 * from the UTF-8 text file named by the system property "pim.contacts", one contact a line:
 * name,number[,number...]. Blank lines are skipped. Without the property or the file the phone
 * book is empty.
 */
package javax.microedition.pim;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public final class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM INSTANCE = new PIM();

    public static PIM getInstance() {
        return INSTANCE;
    }

    // The phone book is the only list and it is only read, so the arguments change nothing.
    public PIMList openPIMList(int listType, int mode) {
        // Unlike JSR-75, an unknown list type or mode raises no exception here.
        PIMList list = new PIMList();
        String name = System.getProperty("pim.contacts");
        if (name == null || !Files.exists(Paths.get(name))) {
            return list;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                list.contacts.add(new Contact(list, line.split(",")));
            }
        }
        return list;
    }
}
