/*
 * Keeps a map from string keys to record ids for a MIDP record store whose record 1 holds a text
 * value, created on first open. Later records each hold a key followed by a payload. saveRecord
 * writes through a store the caller has opened, updating in place when the key is known.
 * readAllRecords reopens the store, rebuilds the key map from record 2 onward and returns the
 * payloads. The static cancelled and reset flags are shared by all instances and make reads return
 * null.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import lombok.SneakyThrows;

public final class RecordCache {

    public String storeName;
    /**
     * Compared only with 10 in readAllRecords: the store with id 10 is still read while reset is
     * set.
     */
    public int storeId;
    /**
     * Maps each key to an Integer record id. saveRecord and readAllRecords fill it, and clearStore
     * empties it.
     */
    public Hashtable recordIds;
    /**
     * Text of record 1 as read or written. It stays null if record 1 returns null data.
     */
    public String storedText;

    /**
     * Not set in this class. When true, readAllRecords returns null, even partway through its
     * loop.
     */
    public static boolean cancelled = false;
    public static boolean reset = false;

    public RecordCache(String name, String initialText) {
        RecordStore store = null;
        try {
            // Set before parseInt so that clearStore in the recovery path still knows which store
            // to delete if parsing fails. In that case storeId stays 0.
            storeName = name;
            storeId = Integer.parseInt(name);
            recordIds = new Hashtable();
            store = RecordStore.openRecordStore(name, true);
            // A new or empty store gets initialText as record 1, so record 1 is always the text record.
            if (store.getNumRecords() == 0) {
                writeInitialRecord(store, initialText);
            } else {
                // Throws if record 1 was deleted, which sends control to the recovery path.
                byte data[] = store.getRecord(1);
                if (data != null) {
                    storedText = new String(data, "utf-8");
                }
            }
        } catch (Exception e) {
            // Recovery empties recordIds and recreates the store holding only "0"; errors here are
            // ignored. A store still open can't be deleted, and clearStore writes "0" unless it
            // fails.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
                clearStore(false);
                store = RecordStore.openRecordStore(name, true);
                if (store.getNumRecords() == 0) {
                    writeInitialRecord(store, "0");
                }
            } catch (Exception ignored) {
            }
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * SneakyThrows lets record store exceptions escape undeclared to the caller's catch. The
     * record added is record 1 only when the store is empty.
     */
    @SneakyThrows
    private void writeInitialRecord(RecordStore store, String text) {
        byte bytes[] = text.getBytes("utf-8");
        store.addRecord(bytes, 0, bytes.length);
        storedText = text;
    }

    // Record layout: 4-byte key length, UTF-8 key, then the payload.
    @SneakyThrows
    public void saveRecord(String key, byte payload[], RecordStore store) {
        if (Utils.isEmpty(key) || payload == null || store == null) {
            return;
        }

        // Unknown keys map to -1, which is never a valid id because MIDP record ids start at 1.
        Integer knownId = (Integer) recordIds.get(key);
        int idx = (knownId != null ? knownId.intValue() : -1);

        byte keyBytes[] = key.getBytes("utf-8");
        // readAllRecords reads the key length from exactly 4 bytes. For key "ab" and a 3-byte
        // payload, the record is 4+2+3 = 9 bytes.
        byte lengthBytes[] = Utils.intToBytes(keyBytes.length);
        byte record[] = new byte[lengthBytes.length + keyBytes.length
                + payload.length];
        System.arraycopy(lengthBytes, 0, record, 0, lengthBytes.length);
        System.arraycopy(keyBytes, 0, record, lengthBytes.length, keyBytes.length);
        System.arraycopy(payload, 0, record, lengthBytes.length + keyBytes.length,
                payload.length);

        // The store is not closed here; the caller owns it. Remembering a new id makes a later
        // save of the same key overwrite that record instead of adding a duplicate.
        if (idx != -1) {
            store.setRecord(idx, record, 0, record.length);
        } else {
            idx = store.addRecord(record, 0, record.length);
            recordIds.put(key, Utils.toInteger(idx));
        }
    }

    /**
     * resetAll is kept in the static reset field, which affects every instance.
     */
    public final void clearStore(boolean resetAll) {
        try {
            // Set first, so the flag holds even if deleting or reopening fails. Any failure
            // silently ends the remaining steps.
            reset = resetAll;
            if (recordIds != null && !recordIds.isEmpty()) {
                recordIds.clear();
            }
            RecordStore.deleteRecordStore(storeName);
            RecordStore store = RecordStore.openRecordStore(storeName,
                    true);
            writeInitialRecord(store, "0");
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public final byte[][] readAllRecords() {
        if (cancelled || (reset && 10 != storeId)) {
            return null;
        }
        byte[][] payloads = null;
        RecordStore store = null;
        int size = 0;
        try {            
            // false means a missing store throws, and null is returned.
            store = RecordStore.openRecordStore(storeName, false);
            size = store.getNumRecords();
            // Record 1 is the text record, so a store holding only it returns null. For ids 1 to 5
            // with 3 deleted, size is 4, giving 3 slots, which ids 2, 4 and 5 fill.
            if (store != null && size > 1) {
                payloads = new byte[size - 1][];
                int count = 0;
                // The highest id ever assigned. Deleted ids below it throw
                // InvalidRecordIDException and are skipped.
                int max = store.getNextRecordID() - 1;
                for (int recordId = 2; recordId <= max; recordId++) {
                    // Partial results are discarded; finally still closes the store.
                    if (cancelled) {
                        return null;
                    }                    
                    
                    try {
                        byte record[] = store.getRecord(recordId);                        
                        byte lengthBytes[] = new byte[4];
                        System.arraycopy(record, 0, lengthBytes, 0, lengthBytes.length);
                        byte keyBytes[] = new byte[Utils.bytesToInt(lengthBytes)];
                        System.arraycopy(record, lengthBytes.length, keyBytes, 0,
                                keyBytes.length);
                        String key = new String(keyBytes, "utf-8");
                        // Rebuilds the map so that later saveRecord calls update these records.
                        recordIds.put(key, Utils.toInteger(recordId));
                        // With a 2-byte key, the payload starts at byte 6.
                        int payloadStart = keyBytes.length + lengthBytes.length;
                        payloads[count] = new byte[record.length - payloadStart];
                        System.arraycopy(record, payloadStart, payloads[count],
                                0, payloads[count].length);
                        count++;
                    } catch (InvalidRecordIDException ex) {
                        // deleted record ids are skipped
                    }
                }
            }

        } catch (Exception ex) {
            return null;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return payloads;
    }
}
