package flow.core;

/**
 * A sequence that can be cut by an element count.
 */
public interface TrimmableSequence<T> extends ElementSequence<T> {
    ElementSequence<T> take(int count);
    ElementSequence<T> drop(int count);
}
