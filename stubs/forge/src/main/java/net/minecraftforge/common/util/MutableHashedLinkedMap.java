// Stand-in for Forge's MutableHashedLinkedMap: a map that keeps its entries in the order they were put.
package net.minecraftforge.common.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private final Map<K, V> entries = new LinkedHashMap<>();

    public V put(K key, V value) {
        return entries.put(key, value);
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return entries.entrySet().iterator();
    }

    public V remove(K key) {
        return entries.remove(key);
    }
}
