/*
 * A Sequence that can also return trimmed sequences through take and drop, each given a count.
 */
package flow.core;

import kotlin.sequences.Sequence;

public interface TrimmableSequence<T> extends Sequence<T> {
    Sequence<T> take(int count);
    Sequence<T> drop(int count);
}
