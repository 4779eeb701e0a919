/*
 * Provides one shared empty Sequence, created in the static initializer. take and drop return that
 * same instance for any count, and iteration uses Kotlin's shared EmptyIterator, so nothing is
 * yielded.
 */
package flow.core;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;
import kotlin.sequences.Sequence;

final class EmptySequence implements Sequence, TrimmableSequence {
    static{
        EmptySequence emptySequence = new EmptySequence();
        INSTANCE = emptySequence;
    }

    private EmptySequence() {
    }

    public EmptySequence take(int count) {
        return INSTANCE;
    }

    public EmptySequence drop(int count) {
        return INSTANCE;
    }

    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }

    public static final EmptySequence INSTANCE;
}
