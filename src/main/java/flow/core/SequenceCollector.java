package flow.core;

import java.util.Iterator;

import tk.n0_2;

public abstract class SequenceCollector<T> {

    public final Object collectAll(ElementSequence<? extends T> sequence, yk.f_2<? super n0_2> $completion) {
        Object obj;
        // emitAll's result is passed back only when it is the zk.b_2.f() value. Any other result
        // becomes n0_2.a.
        return ((obj = emitAll(sequence.iterator(), $completion)) == zk.b_2.f()) ? obj : n0_2.a;
    }

    public abstract Object emit(T element, yk.f_2<? super n0_2> $completion);

    public abstract Object emitAll(Iterator<? extends T> it, yk.f_2<? super n0_2> $completion);
}
