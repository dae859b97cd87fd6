/*
 * Stand-in for the JSR-75 PIM API, which no package registry serves (see PIM): the phone book's
 * contact list, filled by PIM.openPIMList.
 */
package javax.microedition.pim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class PIMList {

    private static final int[] FIELDS = {Contact.FORMATTED_NAME, Contact.TEL};

    final List<Contact> contacts = new ArrayList<>();

    public Enumeration<Contact> items() {
        return Collections.enumeration(contacts);
    }

    public int[] getSupportedFields() {
        return FIELDS.clone();
    }

    public boolean isSupportedField(int field) {
        return field == Contact.FORMATTED_NAME || field == Contact.TEL;
    }
}
