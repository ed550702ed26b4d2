/*
 * Wraps a watched object in a weak reference registered with a reference queue, and tags it with a
 * lookup key, a free-text description and the time watching began. The queue receives the
 * reference once the object becomes weakly reachable, so the owner can drop it by key; the
 * referent is read only through getAndLeakObject().
 */
package com.bytedance.crash.leak;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Reference to an object monitored by a {@link ReferenceQueueLeakTracker}.
 */
public class KeyedWeakReference extends WeakReference<Object> {

    private final String description;
    private final String key;
    private final long watchTimeMillis;
    public KeyedWeakReference(Object referent, String key, String description,
                              long watchTimeMillis, ReferenceQueue<Object> referenceQueue) {
        super(referent, referenceQueue);
        this.key = key;
        this.description = description;
        this.watchTimeMillis = watchTimeMillis;
    }

    /**
     * Always throws; use {@link #getAndLeakObject()} to access the referent.
     */
    @Override
    public Object get() {
        throw new IllegalStateException(
                "Calling KeyedWeakReference.get() is a mistake as it revives the reference");
    }

    /**
     * Reads the referent through the superclass, bypassing the overridden get(); returns null once
     * the referent has been cleared.
     */
    public Object getAndLeakObject() {
        return super.get();
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public long getWatchTimeMillis() {
        return watchTimeMillis;
    }

    /**
     * Returns true for every instance, so a count of retained references equals the number of
     * tracked ones.
     */
    public boolean isRetained() {
        return true;
    }
}
