package flow.core;

import java.util.Iterator;

import uk.h0_2;

/**
 * take and drop ignore count and return the same INSTANCE.
 */
final class EmptySequence implements ElementSequence, TrimmableSequence {
    static{
        // With the private constructor, this block creates the only instance.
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
        return h0_2.a;
    }

    public static final EmptySequence INSTANCE;
}
