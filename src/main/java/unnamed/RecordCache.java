package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import lombok.SneakyThrows;

/**
 * Each record store keeps a text value in record 1 and keyed payload records from record 2 on;
 * recordIds maps each key to its record id.
 */
public final class RecordCache {

    public String storeName;
    public int storeId;
    public Hashtable recordIds;
    public String storedText;

    public static boolean cancelled = false;
    public static boolean reset = false;

    /**
     * The store name must parse as an int; if it doesn't, or any step fails, the catch deletes and
     * recreates the store with "0" in record 1.
     */
    public RecordCache(String s, String s1) {
        RecordStore recordstore = null;
        try {
            storeName = s;
            storeId = Integer.parseInt(s);
            recordIds = new Hashtable();
            recordstore = RecordStore.openRecordStore(s, true);
            // A new or empty store gets s1 as record 1, so record 1 is always the text record.
            if (recordstore.getNumRecords() == 0) {
                writeInitialRecord(recordstore, s1);
            } else {
                byte abyte0[] = recordstore.getRecord(1);
                if (abyte0 != null) {
                    storedText = new String(abyte0, "utf-8");
                }
            }
        } catch (Exception ex1) {
            // Recovery empties recordIds and recreates the store holding only "0"; errors here are
            // ignored. A store still open can't be deleted, and clearStore writes "0" unless it
            // fails.
            try {
                if (recordstore != null) {
                    recordstore.closeRecordStore();
                }
                clearStore(false);
                recordstore = RecordStore.openRecordStore(s, true);
                if (recordstore.getNumRecords() == 0) {
                    writeInitialRecord(recordstore, "0");
                }
            } catch (Exception ex2) {
            }
        } finally {
            try {
                if (recordstore != null) {
                    recordstore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    @SneakyThrows
    private void writeInitialRecord(RecordStore recordstore, String s) {
        byte abyte0[] = s.getBytes("utf-8");
        recordstore.addRecord(abyte0, 0, abyte0.length);
        storedText = s;
    }

    // Record layout: 4-byte key length, UTF-8 key, then the payload.
    @SneakyThrows
    public void saveRecord(String s, byte abyte0[], RecordStore recordstore) {
        if (Utils.isEmpty(s) || abyte0 == null || recordstore == null) {
            return;
        }

        // A known key overwrites its record in place; an unknown key appends a record and
        // remembers the new id.
        Integer integer = (Integer) recordIds.get(s);
        int idx = (integer != null ? integer.intValue() : -1);

        byte abyte1[] = s.getBytes("utf-8");
        byte abyte2[] = Utils.intToBytes(abyte1.length);
        // For key "ab" and a 3-byte payload the record is 4 + 2 + 3 = 9 bytes, and the payload
        // starts at offset 6.
        byte abyte3[] = new byte[abyte2.length + abyte1.length
                + abyte0.length];
        System.arraycopy(abyte2, 0, abyte3, 0, abyte2.length);
        System.arraycopy(abyte1, 0, abyte3, abyte2.length, abyte1.length);
        System.arraycopy(abyte0, 0, abyte3, abyte2.length + abyte1.length,
                abyte0.length);

        if (idx != -1) {
            recordstore.setRecord(idx, abyte3, 0, abyte3.length);
        } else {
            idx = recordstore.addRecord(abyte3, 0, abyte3.length);
            recordIds.put(s, Utils.toInteger(idx));
        }
    }

    /**
     * The flag is kept in the static reset field, which affects every instance.
     */
    public final void clearStore(boolean flag) {
        try {
            reset = flag;
            if (recordIds != null && !recordIds.isEmpty()) {
                recordIds.clear();
            }
            RecordStore.deleteRecordStore(storeName);
            RecordStore recordstore = RecordStore.openRecordStore(storeName,
                    true);
            writeInitialRecord(recordstore, "0");
            recordstore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null if cancelled, on reset for any store except 10, or on error; also returns null
     * when the store holds only record 1.
     */
    public final byte[][] readAllRecords() {
        if (cancelled || (reset && 10 != storeId)) {
            return null;
        }
        byte[][] bytearray = null;
        RecordStore recordstore = null;
        int size = 0;
        try {            
            recordstore = RecordStore.openRecordStore(storeName, false);
            size = recordstore.getNumRecords();
            if (recordstore != null && size > 1) {
                bytearray = new byte[size - 1][];
                int payloadLength = 0;
                int n = 2;
                // Ids can have gaps after deletions, so every id up to the last one issued is
                // tried.
                int max = recordstore.getNextRecordID() - 1;
                for (int k = n; k <= max; k++) {
                    if (cancelled) {
                        return null;
                    }                    
                    
                    try {
                        byte abyte2[] = recordstore.getRecord(k);                        
                        byte abyte3[] = new byte[4];
                        System.arraycopy(abyte2, 0, abyte3, 0, abyte3.length);
                        byte aabyte1[] = new byte[Utils.bytesToInt(abyte3)];
                        System.arraycopy(abyte2, abyte3.length, aabyte1, 0,
                                aabyte1.length);
                        String s = new String(aabyte1, "utf-8");
                        // Reading rebuilds the key-to-id map, so later saves overwrite these
                        // records instead of appending.
                        recordIds.put(s, Utils.toInteger(k));
                        int i1 = aabyte1.length + abyte3.length;
                        bytearray[payloadLength] = new byte[abyte2.length - i1];
                        System.arraycopy(abyte2, i1, bytearray[payloadLength],
                                0, bytearray[payloadLength].length);
                        payloadLength++;
                    } catch (InvalidRecordIDException ex) {
                        // deleted record ids are skipped
                    }
                }
            }

        } catch (Exception ex) {
            return null;
        } finally {
            try {
                if (recordstore != null) {
                    recordstore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return bytearray;
    }
}
