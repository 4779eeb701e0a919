/*
 * Stores entries in a doubly linked list in insertion order, from head (eldest) to tail (newest),
 * with a linear key lookup. Every iterator it hands out is registered as a removal listener, and
 * remove notifies them all before unlinking a node, so an iterator sitting on that node steps to a
 * neighbour. Nodes are immutable and put never replaces a value, so an entry keeps its value until
 * it is removed.
 */
package util.map;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private Node<K, V> tail;

    Node<K, V> head;

    /**
     * Weak keys let iterators that are no longer referenced drop out after garbage collection, and
     * remove then stops notifying them.
     */
    private final WeakHashMap<IterableMap.RemovalListener<K, V>, Boolean> listeners = new WeakHashMap();
    private int count = 0;

    public Map.Entry<K, V> eldest() {
        return head;
    }

    /**
     * Returns null when no stored key matches. Stored keys must be non-null, because equals is
     * called on them.
     */
    protected Node<K, V> findNode(K key) {
        Node<K, V> node;

        // walk forward until the key matches or the list ends
        for (node = head; node != null && !node.key.equals(key); node = node.next) {
        }

        return node;
    }

    public IterableMap<K, V>.ListenerIterator iteratorWithListener() {
        IterableMap<K, V>.ListenerIterator listenerIterator = new ListenerIterator();
        listeners.put(listenerIterator, Boolean.FALSE);
        return listenerIterator;
    }

    public Map.Entry<K, V> newest() {
        return tail;
    }

    /**
     * Walks from tail back to head, stopping at the head captured here.
     */
    public Iterator<Map.Entry<K, V>> descendingIterator() {
        IterableMap.BackwardIterator<K, V> backwardIterator = new IterableMap.BackwardIterator<>(tail, head);
        listeners.put(backwardIterator, Boolean.FALSE);
        return backwardIterator;
    }


    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof IterableMap)) {
            return false;
        } else {
            IterableMap otherMap = (IterableMap)other;
            // Sizes are compared first, then entries pairwise in order, so two maps holding the
            // same entries in different orders are not equal.
            if(this.size() != otherMap.size()) {
                return false;
            } else {
                Iterator<Map.Entry<K, V>> iterator = this.iterator();

                Iterator otherIterator;
                for(otherIterator = otherMap.iterator(); iterator.hasNext() && otherIterator.hasNext(); ) {
                    Map.Entry<K, V> entry = iterator.next();
                    Object otherEntry = otherIterator.next();
                    if((entry == null && otherEntry != null) || (entry != null && !entry.equals(otherEntry))) {
                        return false;
                    }
                }

                return !iterator.hasNext() && !otherIterator.hasNext();
            }
        }
    }

    /**
     * Links the node after tail without checking for an existing key, so callers must rule out
     * duplicates first. The first node becomes both head and tail.
     */
    Node<K, V> appendNode(K key, V value) {
        Node<K, V> node = new Node<>(key, value);
        ++this.count;
        if(this.tail == null) {
            this.head = this.tail = node;
        } else {
            tail.next = node;
            node.previous = tail;
            this.tail = node;
        }

        return node;
    }

    /**
     * Unlike java.util.Map.put, an existing key keeps its current value, and that value is
     * returned unchanged; only a new key is appended, and the call returns null.
     */
    public V put(K key, V v) {
        Node<K, V> node = this.findNode(key);
        if(node != null) {
            return node.value;
        } else {
            this.appendNode(key, v);
            return null;
        }
    }

    public V remove(K key) {
        Node<K, V> node = this.findNode(key);
        if(node == null) {
            return null;
        } else {
            --count;
            Node<K, V> node1;
            // Listeners are told before unlinking, so an iterator moving off the node can still
            // follow its previous and next links.
            if(!listeners.isEmpty()) {
                for(IterableMap.RemovalListener<K, V> listener : listeners.keySet()) {
                    listener.onRemoved(node);
                }
            }

            // A null previous means the node was head, and a null next means it was tail; in those
            // cases the end pointer moves instead of a neighbour's link.
            node1 = node.previous;
            if(node1 != null) {
                node1.next = node.next;
            } else {
                head = node.next;
            }

            node1 = node.next;
            if(node1 != null) {
                node1.previous = node.previous;
            } else {
                tail = node.previous;
            }

            node.next = null;
            node.previous = null;
            return node.value;
        }
    }

    /**
     * Adds up the Node hashes (key hash XOR value hash), so entries hashing to 3 and 5 give 8. The
     * sum ignores order, which stays consistent with equals, since equal maps hold equal entries.
     */
    public int hashCode() {
        int hash = 0;

        Map.Entry entry;
        for(Iterator iterator = this.iterator(); iterator.hasNext(); hash += entry.hashCode()) {
            entry = (Map.Entry)iterator.next();
        }

        return hash;
    }

    /**
     * The end node is fixed to the current tail, so entries appended after this call are not
     * visited.
     */
    public Iterator<Map.Entry<K, V>> iterator() {
        ForwardIterator<K, V> forwardIterator = new ForwardIterator<>(head, tail);
        listeners.put(forwardIterator, Boolean.FALSE);
        return forwardIterator;
    }

    public int size() {
        return count;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = this.iterator();

        while(iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if(iterator.hasNext()) {
                builder.append(", ");
            }
        }

        builder.append("]");
        return builder.toString();
    }

    /**
     * As an inner class it reads the map's current head directly, and notStarted stands for a
     * cursor positioned before head.
     */
    public class ListenerIterator extends IterableMap.RemovalListener<K, V> implements Iterator<Map.Entry<K, V>> {
        private IterableMap.Node<K, V> cursor;
        private boolean notStarted = true;

        ListenerIterator() {
        }

        /**
         * Moving back to the predecessor makes the next call return the removed node's successor.
         * Example: over a, b, c with the cursor on b, removing b moves the cursor to a, and next
         * returns c. Removing the head resets notStarted, so iteration restarts from the new head.
         */
        void onRemoved(IterableMap.Node<K, V> node) {
            if(node == cursor) {
                this.notStarted = (this.cursor = this.cursor.previous) == null;
            }

        }

        /**
         * Past the last entry, this returns null instead of throwing.
         */
        public Map.Entry<K, V> next() {
            if(this.notStarted) {
                this.notStarted = false;
                this.cursor = head;
            } else {
                this.cursor = this.cursor != null?this.cursor.next:null;
            }

            return this.cursor;
        }

        public boolean hasNext() {
            return this.notStarted?head != null:(this.cursor != null && this.cursor.next != null);
        }
    }

    /**
     * Iterates from cursor through end inclusive. cursor is the node the next call returns, and
     * end is fixed at creation. Subclasses supply the direction through next, and the neighbour
     * end moves to when it is removed through setValue.
     */
    private abstract static class BaseIterator<K, V> extends RemovalListener<K, V> implements Iterator<Map.Entry<K, V>> {
        Node<K, V> end;
        Node<K, V> cursor;

        BaseIterator(Node<K, V> next, Node<K, V> end) {
            this.end = end;
            this.cursor = next;
        }

        abstract Node<K, V> setValue(Node<K, V> node);

        /**
         * Example, forward over a, b, c with the cursor on b: removing b advances the cursor to c,
         * which is still linked because notification comes first. Removing c while it is both
         * cursor and end clears both and ends the iteration.
         */
        public void onRemoved(Node<K, V> node) {
            if(this.end == node && node == this.cursor) {
                this.cursor = null;
                this.end = null;
            }

            if(this.end == node) {
                this.end = this.setValue(this.end);
            }

            if(this.cursor == node) {
                this.cursor = this.advance();
            }

        }

        /**
         * Returns null once the cursor has reached end, or when end has been cleared.
         */
        private Node<K, V> advance() {
            return this.cursor != this.end && this.end != null?this.next(this.cursor):null;
        }

        public Map.Entry<K, V> next() {
            Node<K, V> current = this.cursor;
            this.cursor = this.advance();
            return current;
        }

        public boolean hasNext() {
            return this.cursor != null;
        }

        abstract Node<K, V> next(Node<K, V> node);
    }

    private static class BackwardIterator<K, V> extends IterableMap.BaseIterator<K, V> {
        BackwardIterator(IterableMap.Node<K, V> start, IterableMap.Node<K, V> end) {
            super(start, end);
        }

        IterableMap.Node<K, V> next(IterableMap.Node<K, V> node) {
            return node.previous;
        }

        IterableMap.Node<K, V> setValue(IterableMap.Node<K, V> node) {
            return node.next;
        }
    }

    static class ForwardIterator<K, V> extends IterableMap.BaseIterator<K, V> {
        ForwardIterator(IterableMap.Node<K, V> start, IterableMap.Node<K, V> end) {
            super(start, end);
        }

        IterableMap.Node<K, V> next(IterableMap.Node<K, V> node) {
            return node.next;
        }

        IterableMap.Node<K, V> setValue(IterableMap.Node<K, V> node) {
            return node.previous;
        }
    }

    public abstract static class RemovalListener<K, V> {
        abstract void onRemoved(IterableMap.Node<K, V> node);
    }

    /**
     * equals and hashCode call methods on key and value, so both must be non-null; setValue always
     * throws, so a value never changes in place.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        IterableMap.Node<K, V> next;
        IterableMap.Node<K, V> previous;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public boolean equals(Object other) {
            if(other == this) {
                return true;
            } else if(!(other instanceof IterableMap.Node)) {
                return false;
            } else if(!this.key.equals(((IterableMap.Node)other).key)) {
                return false;
            } else {
                return this.value.equals(((IterableMap.Node)other).value);
            }
        }

        public K getKey() {
            return this.key;
        }

        public V getValue() {
            return this.value;
        }

        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }


        public String toString() {
            return this.key + "=" + this.value;
        }
    }
}
