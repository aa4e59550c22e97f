// Stand-in for Guava's Multimap: a map from keys to several values.
package com.google.common.collect;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface Multimap<K, V> {
    Collection<V> get(K key);

    boolean put(K key, V value);

    boolean containsKey(Object key);

    boolean isEmpty();

    int size();

    Set<K> keySet();

    Collection<Map.Entry<K, V>> entries();
}
