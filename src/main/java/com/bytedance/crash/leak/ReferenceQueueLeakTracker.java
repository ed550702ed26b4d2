/*
 * Tracks weakly held objects and records which of them stay reachable, and for how long, in a pool
 * of reusable ObjectItem records. addToWatchList stores each object under a random key. checkLeaks
 * first drains the reference queue to forget collected objects, then gives each surviving object a
 * pool record stamped with its first and last sighting times. dumpLeakObject writes records with a
 * positive hash as JSON to leak_object.txt, and the static load reads that file back from a crash
 * directory into per-class counts and durations on a report object.
 */
package com.bytedance.crash.leak;

import android.text.TextUtils;

import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.FileUtils;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferenceQueueLeakTracker {

    private static final String TAG = "ReferQueueLeakTracker";
    /**
     * Pool size; once half of it has been handed out, obtainObjectItem recycles the head record
     * instead of taking the next slot.
     */
    private static final int OBJECT_ITEM_POOL_CAPACITY = 100;
    /**
     * Number of pool slots handed out by index since the last clear; it stops growing at 50.
     */
    private int count = 0;
    private final LinkedList<ObjectItem> mObjectItemList = new LinkedList<>();
    /**
     * Maps each random key to its reference; as a ConcurrentHashMap it takes inserts from
     * addToWatchList, which holds no lock, while synchronized methods iterate it.
     */
    private final Map<String, KeyedWeakReference> watchedObjects = new ConcurrentHashMap<>();
    /**
     * Every reference created here is registered with this queue, which
     * removeWeaklyReachableObjects drains.
     */
    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();

    public ReferenceQueueLeakTracker() {
        initObjectItemPool();
    }

    private void initObjectItemPool() {
        for (int i = 0; i < OBJECT_ITEM_POOL_CAPACITY; i++) {
            mObjectItemList.add(new ObjectItem());
        }
    }

    /**
     * Reads leak_object.txt from crashDir and merges it into the report: it sets
     * filters.has_leak_objects when the array is non-empty, and it groups by class name only the
     * named entries whose leak_duration is at least 1000 ms. Example: durations 1500 and 2500
     * under one name give count 2 and total_leak_duration 4000, and the name appears once in
     * leak_object_list, followed by a comma. Any exception ends the merge silently and keeps
     * whatever was already put.
     */
    public static void load(JSONObject jsonObject, File crashDir) {
        try {
            File file = new File(crashDir, "leak_object.txt");
            String jsonString = FileSystemUtils.readUtf8File(file);
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            JSONArray leakObjectArray = null;
            // A malformed file leaves the array null; the filters object is still ensured below.
            try {
                leakObjectArray = new JSONObject(jsonString).optJSONArray("leak_objects");
            } catch (Throwable e) {
            }
            JSONObject filters = jsonObject.optJSONObject("filters");
            if (filters == null) {
                filters = new JSONObject();
                jsonObject.put("filters", filters);
            }
            if (leakObjectArray != null && leakObjectArray.length() > 0) {
                filters.put("has_leak_objects", "1");
                JSONObject leakObject = new JSONObject();
                StringBuilder objectNameSet = new StringBuilder();
                for (int i = 0; i < leakObjectArray.length(); i++) {
                    JSONObject object = leakObjectArray.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    String objectName = object.optString("leak_object_name", "");
                    if (TextUtils.isEmpty(objectName)) {
                        continue;
                    }
                    long durationTime = object.optLong("leak_duration", 0L);
                    if (durationTime >= 1000) {
                        JSONObject countJsonObject = leakObject.optJSONObject(objectName);
                        if (countJsonObject == null) {
                            countJsonObject = new JSONObject();
                            countJsonObject.put("count", 0);
                            countJsonObject.put("total_leak_duration", 0L);
                            // The name is appended only when the name is first seen, so the
                            // comma-separated list holds no duplicates.
                            objectNameSet.append(objectName).append(",");
                        }
                        countJsonObject.put("count", countJsonObject.optLong("count", 0L) + 1);
                        long totalTime = countJsonObject.optLong("total_leak_duration", 0L);
                        countJsonObject.put("total_leak_duration", Math.max(0, durationTime) + totalTime);
                        leakObject.put(objectName, countJsonObject);
                    }
                }
                JSONObject custom = jsonObject.optJSONObject("custom");
                // Details are written only if the report already has a custom object;
                // has_leak_objects stays set either way.
                if (leakObject.length() > 0 && custom != null) {
                    custom.put("leak_objects", leakObject.toString());
                    filters.put("leak_object_list", objectNameSet.toString());
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Hands out slots 0 to 49 in order. From then on it removes the head of the list, resets it
     * and appends it to the tail. Example: with count at 50, the front record loses its data and
     * becomes the last entry.
     */
    private synchronized ObjectItem obtainObjectItem() {
        ObjectItem item;
        if (count >= OBJECT_ITEM_POOL_CAPACITY / 2) {
            item = mObjectItemList.poll();
            item.reset();
            mObjectItemList.add(item);
        } else {
            count++;
            item = mObjectItemList.get(count - 1);
        }
        return item;
    }


    /**
     * Ignores null. Resets the item and appends it only while the list holds fewer than 100
     * entries.
     */
    private void recycleObjectItem(ObjectItem item) {
        if (item == null) {
            return;
        }
        item.reset();
        if (mObjectItemList.size() < OBJECT_ITEM_POOL_CAPACITY) {
            mObjectItemList.add(item);
        }
    }

    private void removeWeaklyReachableObjects() {
        // WeakReferences are enqueued as soon as the object to which they point to becomes weakly
        // reachable. This is before finalization or garbage collection has actually happened.
        KeyedWeakReference ref;
        while ((ref = (KeyedWeakReference) queue.poll()) != null) {
            // Forgets the key so later passes skip the collected object; its pool record is left
            // as it is.
            watchedObjects.remove(ref.getKey());
        }
    }

    /**
     * Ignores null targets. Each call gets a fresh UUID key, so watching the same object twice
     * creates two entries.
     */
    public void addToWatchList(Object target, String desc) {
        if (target == null) {
            return;
        }
        System.out.println("NPTH:addToWatchList: " + target);
        String key = UUID.randomUUID().toString();
        // Stored on the reference and copied into a record's watchTime when checkLeaks first
        // creates a record for it.
        long watchTimeMillis = System.currentTimeMillis();
        KeyedWeakReference reference =
                new KeyedWeakReference(target, key, desc,
                        watchTimeMillis, queue);
        watchedObjects.put(key, reference);
    }

    /**
     * Items are matched by hashCode alone. The first sighting sets leakStartTime, and later passes
     * only move leakEndTime. Sightings at 10000 and 13000 ms give a leak_duration of 3000. Cleared
     * references return null and are skipped; the queue is drained first.
     */
    public synchronized void checkLeaks() {
        removeWeaklyReachableObjects();
        for (KeyedWeakReference reference : watchedObjects.values()) {
            Object retainedObject = reference.getAndLeakObject();
            if (retainedObject == null) {
                continue;
            }
            System.out.println("NPTH::checkLeaks:+" + retainedObject);
            long timestamp = System.currentTimeMillis();
            int hash = retainedObject.hashCode();
            ObjectItem objectItem = null;
            for (ObjectItem candidate : mObjectItemList) {
                // Objects with equal hashCode values share one record.
                if (retainedObject.hashCode() == candidate.hash) {
                    objectItem = candidate;
                    break;
                }
            }
            if (objectItem == null) {
                // A new record copies the watch time from the reference.
                objectItem = obtainObjectItem();
                objectItem.watchTime = reference.getWatchTimeMillis();
                objectItem.leakStartTime = timestamp;
                objectItem.gcCount = 0;
            }
            // Hash and class name are rewritten on every pass, so the record always carries the
            // latest matching object's values.
            objectItem.hash = hash;
            objectItem.objectName = retainedObject.getClass().getName();
            objectItem.leakEndTime = timestamp;
        }
    }

    /**
     * Drops all watched references and refills the pool with fresh items, so slots are handed out
     * from 0 again.
     */
    public synchronized void clear() {
        watchedObjects.clear();
        for (ObjectItem item : mObjectItemList) {
            // Resets each item before the list is emptied and refilled with new records.
            recycleObjectItem(item);
        }
        mObjectItemList.clear();
        count = 0;
        initObjectItemPool();
    }


    /**
     * Extends leakEndTime for records whose object is still reachable, then writes every record
     * with a positive hash into a leak_objects array and overwrites leak_object.txt in current.
     * Nothing is written when current is null or absent or when no record qualifies; errors are
     * swallowed.
     */
    public void dumpLeakObject(File current) {
        try {
            JSONObject object = new JSONObject();
            synchronized (this) {
                for (KeyedWeakReference reference : watchedObjects.values()) {

                    Object retainedObject = reference.getAndLeakObject();
                    if (retainedObject == null) {
                        continue;
                    }
                    System.out.println("NPTH::checkLeaks:+" + retainedObject);
                    ObjectItem objectItem = null;
                    for (ObjectItem candidate : mObjectItemList) {
                        if (retainedObject.hashCode() == candidate.hash) {
                            objectItem = candidate;
                            break;
                        }
                    }
                    // Objects that checkLeaks never recorded get no record here; only existing
                    // windows are extended.
                    if (objectItem != null) {
                        objectItem.leakEndTime = System.currentTimeMillis();
                    }
                }
                JSONArray itemArray = new JSONArray();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                for (ObjectItem item : mObjectItemList) {
                    // Skips unused records: new ones hold hash 0 and reset ones hold -1.
                    if (item.hash <= 0) {
                        continue;
                    }
                    JSONObject newObject = new JSONObject();
                    newObject.put("hash", item.hash);
                    newObject.put("leak_start_time", item.leakStartTime);
                    if (item.leakStartTime > 0) {
                        newObject.put("leak_start_time_str", sdf.format(new Date(item.leakStartTime)));
                    }
                    newObject.put("leak_end_ime", item.leakEndTime);
                    if (item.leakEndTime > 0) {
                        newObject.put("leak_end_time_str", sdf.format(new Date(item.leakEndTime)));
                    }
                    newObject.put("start_watch_time", item.watchTime);
                    newObject.put("gc_count", item.gcCount);
                    newObject.put("leak_object_name", item.objectName);
                    // A record whose object was seen in one pass and then collected keeps end
                    // equal to start, so its duration is 0, below the 1000 ms that load requires.
                    newObject.put("leak_duration", item.leakEndTime - item.leakStartTime);
                    itemArray.put(newObject);
                }

                if (itemArray.length() > 0) {
                    object.put("leak_objects", itemArray);
                }
            }

            if (current != null && current.exists() && object.has("leak_objects")) {
                FileUtils.writeFile(new File(current, "leak_object.txt"), object.toString(), false);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Linear scan that returns the first record with this hash, or null; -1 matches a reset
     * record.
     */
    public ObjectItem getObjectItem(int hash) {
        for (ObjectItem item : mObjectItemList) {
            if (item.hash == hash) {
                return item;
            }
        }
        return null;
    }

    /**
     * The list is a copy, but the ObjectItem records in it are the same instances the tracker
     * keeps updating.
     */
    public List<ObjectItem> getObjectItemList() {
        return new ArrayList<>(mObjectItemList);
    }

    /**
     * Drains the queue first. Because isRetained returns true, the result equals
     * getTrackedObjectCount().
     */
    public int getRetainedObjectCount() {
        removeWeaklyReachableObjects();
        int count = 0;
        for (KeyedWeakReference ref : watchedObjects.values()) {
            if (ref.isRetained()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Applies the same filter but returns the references; getAndLeakObject on them may return null
     * once the referent is cleared.
     */
    public List<KeyedWeakReference> getRetainedReferences() {
        removeWeaklyReachableObjects();
        List<KeyedWeakReference> list = new ArrayList<>();
        for (KeyedWeakReference ref : watchedObjects.values()) {
            if (ref.isRetained()) {
                list.add(ref);
            }
        }
        return list;
    }

    public int getTrackedObjectCount() {
        removeWeaklyReachableObjects();
        return watchedObjects.size();
    }

    /**
     * Mutable record for one retained object. Its package-visible fields are written only by the
     * tracker.
     */
    public static class ObjectItem {
        int hash;
        long leakStartTime;
        long leakEndTime;
        long watchTime;
        int gcCount;
        String objectName;

        private ObjectItem() {
        }

        /**
         * Marks the record unused: hash -1 makes dumpLeakObject skip it.
         */
        public void reset() {
            hash = -1;
            leakStartTime = 0L;
            leakEndTime = 0L;
            watchTime = 0L;
            gcCount = 0;
            objectName = "";
        }

        @Override
        public String toString() {
            return "ObjectItem{"
                    + "name=" + objectName
                    + "hash=" + hash
                    + ", leakStartTime=" + leakStartTime
                    + ", leakEndTime=" + leakEndTime
                    + "}";
        }
    }

    /**
     * Removes the first record with this hash and passes it to recycleObjectItem, which appends
     * it, reset, at the tail. Example: with 100 records, removal leaves 99, so the reset record
     * goes back in and the size returns to 100. count is not changed.
     */
    public void removeObjectItem(int hash) {
        ObjectItem objectItem = null;
        for (ObjectItem item : mObjectItemList) {
            if (item.hash == hash) {
                objectItem = item;
                break;
            }
        }
        if(objectItem != null){
            mObjectItemList.remove(objectItem);
            recycleObjectItem(objectItem);
        }
    }

}
