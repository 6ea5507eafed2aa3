package NorriTor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps an array of ints in one record of a named record store. Every call opens the store and
 * closes it again before returning.
 */
public final class SaveStore {

    /**
     * Writes the values into record recordId, adding an empty record first when the store has
     * none, as saveRecords does for the ranking tables.
     */
    public static void saveInts(String name, int[] values, int recordId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            for (int i = 0; i < values.length; i++) {
                output.writeInt(values[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number of records in the store, 0 when it has none or cannot be opened.
     */
    public static int recordCount(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            int count = store.getNumRecords();
            store.closeRecordStore();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads count ints back from record recordId. Values past the end of a short record stay 0.
     */
    public static int[] loadInts(String name, int count, int recordId) {
        int[] values = new int[count];
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
            store.closeRecordStore();
            for (int i = 0; i < count; i++) {
                values[i] = input.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }
}
