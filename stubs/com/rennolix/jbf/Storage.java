/*
 * Stand-in for the maker's game framework (com.rennolix.jbf): named text values kept in the
 * host's RecordStore, one store per key, so they outlast a restart.
 */
package com.rennolix.jbf;

import javax.microedition.rms.RecordStore;

public final class Storage {

    private final String prefix;
    private final String missing;

    Storage(String prefix, String missing) {
        this.prefix = prefix;
        this.missing = missing;
    }

    /**
     * The value stored under key, or the store's default where there is none.
     */
    public String get(String key) {
        try {
            RecordStore store = RecordStore.openRecordStore(prefix + key, true);
            try {
                return store.getNumRecords() == 0 ? missing : new String(store.getRecord(1), "UTF-8");
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return missing;
        }
    }

    public void put(String key, String value) {
        try {
            RecordStore store = RecordStore.openRecordStore(prefix + key, true);
            try {
                byte[] data = value.getBytes("UTF-8");
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
