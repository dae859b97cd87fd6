/*
 * Stand-in for the JSR-75 PIM API, which no package registry serves (see PIM): one phone-book
 * contact, its name and its numbers.
 */
package javax.microedition.pim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Contact {

    public static final int FORMATTED_NAME = 105;
    public static final int NAME = 106;
    public static final int TEL = 115;

    private final PIMList list;
    private final Map<Integer, List<Object>> values = new HashMap<>();

    // parts[0] is the name, the rest are numbers.
    Contact(PIMList list, String[] parts) {
        this.list = list;
        List<Object> numbers = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            numbers.add(parts[i].trim());
        }
        values.put(TEL, numbers);
        List<Object> name = new ArrayList<>();
        name.add(parts[0].trim());
        values.put(FORMATTED_NAME, name);
    }

    public PIMList getPIMList() {
        return list;
    }

    public int countValues(int field) {
        List<Object> found = values.get(field);
        return found == null ? 0 : found.size();
    }

    public String getString(int field, int index) {
        // Unfilled fields throw NullPointerException here; JSR-75 throws IndexOutOfBoundsException
        // or UnsupportedFieldException.
        return (String) values.get(field).get(index);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) values.get(field).get(index);
    }
}
