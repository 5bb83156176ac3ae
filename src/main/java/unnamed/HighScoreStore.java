package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds three score records; a lower score replaces a higher one.
 */
public final class HighScoreStore {

    private static RecordStore store;

    public static void openStore() {
        try {
            store = RecordStore.openRecordStore("GameRecord", true);
            // A new store is seeded with three Integer.MAX_VALUE records meaning "no score yet";
            // any real score beats it.
            if (store.getNumRecords() == 0) {
                //store is empty - initialize
                byte[] data = ("" + Integer.MAX_VALUE).getBytes();
                for (int i = 0; i < 3; ++i) {
                    store.addRecord(data, 0, data.length);
                }
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * diffID is a record ID, so the first difficulty is 1. Returns -1 when the score is stored as
     * the new record, otherwise the stored score (Integer.MAX_VALUE if it cannot be read).
     */
    public static int submitScore(int diffID, int score) {
        int oldScore = Integer.MAX_VALUE;
        try {
            byte[] oldRecord = store.getRecord(diffID);
            oldScore = Integer.parseInt(new String(oldRecord));
            if (score < oldScore) {
                byte[] newRecord = (score + "").getBytes();
                store.setRecord(diffID, newRecord, 0, newRecord.length);
                return -1;
            } else {
                return oldScore;
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return oldScore;
    }

    /**
     * Throws when the slot still holds the Integer.MAX_VALUE placeholder, so callers must handle
     * an unset score.
     */
    public static int getScore(int diffID) {
        try {
            byte[] oldRecord = store.getRecord(diffID);
            int oldScore = Integer.parseInt(new String(oldRecord));
            if (oldScore != Integer.MAX_VALUE) {
                return oldScore;
            } else {
                throw new Exception("Not initalized");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void closeStore() {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    // rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
