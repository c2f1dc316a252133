/*
 * Keeps a single save blob as record 1 of one RMS store, creating the store when needed. A failed
 * write closes the store and throws an Error; a failed read closes it and returns null.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class SaveStore extends RecordManager {

    private static String storeName = "gameSave2.djs";

    public SaveStore() {
    }

    public void write(byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // On a fresh store the first record added gets id 1, which setRecord and getRecord
            // rely on.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            close(store);
            throw new Error("存档不成功");
        }
    }

    public byte[] read() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // getRecord throws when record 1 is missing, so a new or empty store reads as null.
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return record;
        } catch (Exception e) {
            close(store);
            return null;
        }
    }

    /** Closes a store that a failed read or write left open. */
    private static void close(RecordStore store) {
        try {
            // store is null if opening failed; the resulting NullPointerException is absorbed
            // here.
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
