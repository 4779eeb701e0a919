/*
 * Checks an insertion-ordered map whose iterators keep working while the map changes. rest()
 * drains an iterator from where it stands into entry strings. An iterator skips entries removed
 * after it started, and ends once all following entries are removed. An iterator from
 * iteratorWithListener also yields entries added later. IndexedMap, a subtype, is compared with an
 * IterableMap by contents, hash and string form.
 */
package util.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IterableMapTest {
    private static <K, V> List<String> rest(Iterator<Map.Entry<K, V>> it) {
        List<String> seen = new ArrayList<>();
        while (it.hasNext()) seen.add(String.valueOf(it.next()));
        return seen;
    }

    private static IterableMap<String, Integer> abc(IterableMap<String, Integer> map) {
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        return map;
    }

    @Test
    public void iteratesSafelyWhileEntriesAreRemovedAndAdded() {
        IterableMap<String, Integer> map = abc(new IterableMap<>());
        Iterator<Map.Entry<String, Integer>> it = map.iterator();
        assertEquals("a=1", it.next().toString());
        // b is removed after the iterator has passed a, so only c remains to be seen.
        map.remove("b");
        assertEquals("[c=3]", rest(it).toString());

        assertEquals(Integer.valueOf(1), map.put("a", 9));
        Iterator<Map.Entry<String, Integer>> withAdditions = map.iteratorWithListener();
        withAdditions.next();
        // d is added after the iterator is created, and the listener iterator still reaches it.
        map.put("d", 4);
        assertEquals("[c=3, d=4]", rest(withAdditions).toString());
        // Walks from newest to eldest.
        assertEquals("[d=4, c=3, a=1]", rest(map.descendingIterator()).toString());
        assertEquals("a=1", map.eldest().toString());
        assertEquals("d=4", map.newest().toString());
        // Three entries: b was removed and d added.
        assertEquals(3, map.size());
    }

    @Test
    public void removingTheLastEntryEndsAnIteration() {
        IterableMap<String, Integer> map = abc(new IterableMap<>());
        Iterator<Map.Entry<String, Integer>> it = map.iterator();
        it.next();
        map.remove("c");
        // With c and b both gone, the iterator standing on a has nothing left to yield.
        map.remove("b");
        assertFalse(it.hasNext());
    }

    @Test
    public void indexedMapKeepsItsIndexAndEqualsAnIterableMap() {
        // The cast is needed because abc returns the base type.
        IndexedMap<String, Integer> map = (IndexedMap<String, Integer>) abc(new IndexedMap<>());
        map.remove("b");
        assertFalse(map.contains("b"));
        assertEquals(Integer.valueOf(1), map.put("a", 7));
        // c is put again; its value is unchanged at 3.
        map.put("c", 3);
        IterableMap<String, Integer> same = new IterableMap<>();
        same.put("a", 1);
        same.put("c", 3);
        // Equality and hash hold across the two map types when the contents match.
        assertEquals(same, map);
        assertEquals(same.hashCode(), map.hashCode());
        assertEquals("[a=1, c=3]", map.toString());
    }
}
