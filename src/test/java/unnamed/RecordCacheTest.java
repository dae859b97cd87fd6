/*
 * Checks RecordCache against the emulator's record stores. A cache keeps a stored text plus byte
 * records under string keys, and saves through a RecordStore that the test opens and closes
 * itself. A new cache on the same store name rebuilds its text and key map from what is already
 * saved.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordCacheTest {
    @BeforeClass
    public static void emulator() throws Exception {
        Emulator.start();
    }

    @Test
    public void keyedRecordsAreSavedOverwrittenAndReadBack() throws Exception {
        // Opening with false below throws if the store is absent, so the constructor must leave
        // store "41" in place.
        RecordCache cache = new RecordCache("41", "v1");
        RecordStore store = RecordStore.openRecordStore("41", false);
        cache.saveRecord("a", new byte[] {1, 2}, store);
        cache.saveRecord("b", new byte[] {3}, store);
        // Saving "a" again replaces its bytes rather than adding a third keyed record.
        cache.saveRecord("a", new byte[] {9, 9, 9}, store);
        store.closeRecordStore();

        // The second argument differs, yet the text saved by the first cache is expected to
        // survive the reopen.
        RecordCache again = new RecordCache("41", "ignored");
        assertEquals("v1", again.storedText);
        byte[][] records = again.readAllRecords();
        assertArrayEquals(new byte[] {9, 9, 9}, records[0]);
        assertArrayEquals(new byte[] {3}, records[1]);
        // readAllRecords is expected to list "a" then "b", and the rebuilt key map to hold "b"
        // under record id 3.
        assertEquals(new Integer(3), again.recordIds.get("b"));
    }

    @Test
    public void aStoreThatCannotBeReadIsRecreatedHoldingZero() throws Exception {
        RecordCache cache = new RecordCache("weather", "v1");
        assertEquals("0", cache.storedText);
        assertNull(cache.readAllRecords());

        cache = new RecordCache("43", "v1");
        RecordStore store = RecordStore.openRecordStore("43", false);
        cache.saveRecord("a", new byte[] {1}, store);
        // Removing record 1 is what makes store "43" unreadable for the next cache built here.
        store.deleteRecord(1);
        store.closeRecordStore();
        cache = new RecordCache("43", "v1");
        assertEquals("0", cache.storedText);
        store = RecordStore.openRecordStore("43", false);
        cache.saveRecord("b", new byte[] {2}, store);
        store.closeRecordStore();
        // After the store is recreated, only the record saved afterwards comes back.
        assertArrayEquals(new byte[][] {{2}}, cache.readAllRecords());
    }
}
