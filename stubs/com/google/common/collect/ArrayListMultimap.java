// Stand-in for Guava's ArrayListMultimap: a Multimap keeping each key's values in a list, in insertion order.
package com.google.common.collect;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ArrayListMultimap<K, V> implements Multimap<K, V> {
    private final Map<K, List<V>> map = new LinkedHashMap<>();

    private ArrayListMultimap() {
    }

    public static <K, V> ArrayListMultimap<K, V> create() {
        return new ArrayListMultimap<>();
    }

    @Override
    public List<V> get(K key) {
        return map.getOrDefault(key, List.of());
    }

    @Override
    public boolean put(K key, V value) {
        return map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public int size() {
        int size = 0;
        for (List<V> values : map.values()) size += values.size();
        return size;
    }

    @Override
    public Set<K> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<Map.Entry<K, V>> entries() {
        List<Map.Entry<K, V>> entries = new ArrayList<>();
        for (Map.Entry<K, List<V>> entry : map.entrySet()) {
            for (V value : entry.getValue()) entries.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), value));
        }
        return entries;
    }
}
