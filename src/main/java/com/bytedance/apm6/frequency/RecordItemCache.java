/*
 * Keeps two reusable RecordItem objects per thread, created on that thread's first access.
 */
package com.bytedance.apm6.frequency;

import java.util.ArrayList;

class RecordItemCache {

    private static ThreadLocal<ArrayList<RecordItem>> listCache = new ThreadLocal<ArrayList<RecordItem>>() {

        @Override
        public ArrayList<RecordItem> initialValue() {
            ArrayList<RecordItem> list = new ArrayList<>();
            list.add(new RecordItem());
            list.add(new RecordItem());
            return list;
        }
    };

    /**
     * Returns the first free item, or null if both are busy; it never sets isUsing itself, so a
     * caller that doesn't mark the item gets the same one back again.
     */
    public static RecordItem getCacheItem() {
        ArrayList<RecordItem> list = listCache.get();
        if (!list.get(0).isUsing()) {
            return list.get(0);
        } else if (!list.get(1).isUsing()) {
            return list.get(1);
        } else {
            // both cached items of this thread are in use
            return null;
        }
    }
}
