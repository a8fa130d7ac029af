/*
 * A map that holds its values only through soft references, so the garbage collector may drop them
 * under memory pressure. Pairs live in the private entries map, not in the inherited HashMap
 * storage. Each call to get, put or containsKey first drains the reference queue and removes the
 * entries whose values were collected.
 */
package com.syrimex.market.feature.share;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 软引用的Map
 */
public final class SoftValueMap<K, V> extends HashMap<K, V> {
    private HashMap<K, SoftEntry<V>> entries = new HashMap<K, SoftEntry<V>>();
    private ReferenceQueue<V> garbageQueue = new ReferenceQueue<V>();

    @SuppressWarnings("unchecked")
    private void purgeClearedEntries() {
        // 清除entries中已被回收的value对应的entry
        SoftEntry<V> entry;
        while ((entry = (SoftEntry<V>) garbageQueue.poll()) != null) {
            // Every queued reference is a SoftEntry registered in put, so the cast holds, and its
            // stored key names the entry to drop.
            entries.remove(entry.key);
        }
    }

    @Override
    public final V get(Object key) {
        purgeClearedEntries();
        SoftEntry<V> softEntry = entries.get(key);
        if (softEntry != null) {
            // This can still be null if the value was collected after the purge above.
            return softEntry.get();
        }
        return null;
    }

    @Override
    public final V put(K key, V value) {
        purgeClearedEntries();
        SoftEntry<V> entry = new SoftEntry<V>(key, value, garbageQueue);
        entries.put(key, entry);
        // Always returns null, whatever value the key held before.
        return null;
    }

    @Override
    public final boolean containsKey(Object key) {
        purgeClearedEntries();
        SoftEntry<V> entry = entries.get(key);
        return entry != null && entry.get() != null;
    }

    final class SoftEntry<V> extends SoftReference<V> {
        private Object key;      // always strong

        public SoftEntry(Object key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }
}
