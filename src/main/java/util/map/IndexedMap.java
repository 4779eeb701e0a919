/*
 * Keeps IterableMap's insertion-ordered linked list but adds a HashMap from key to node. findNode,
 * and through it put, remove and getEntry, then finds keys by hash instead of walking the list.
 */
package util.map;

import java.util.HashMap;
import java.util.Map;

public class IndexedMap<K, V> extends IterableMap<K, V> {
    private final HashMap<K, Node<K, V>> index = new HashMap();

    protected Node<K, V> findNode(K key) {
        return index.get(key);
    }

    public boolean contains(K key) {
        return index.containsKey(key);
    }

    public V put(K key, V value) {
        Node<K, V> znode = this.findNode(key);
        if (znode != null) {
            return znode.value;
        } else {
            index.put(key, this.appendNode(key, value));
            return (V) null;
        }
    }

    public V remove(K key) {
        // super.remove locates the node through the overridden findNode, so the index entry must
        // still exist here and is dropped only afterwards.
        V v = super.remove(key);
        index.remove(key);
        return v;
    }

    public Map.Entry<K, V> getEntry(K key) {
        return this.contains(key) ? (Map.Entry) index.get(key) : (Map.Entry) null;
    }
}
