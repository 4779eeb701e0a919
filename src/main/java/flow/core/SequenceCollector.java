package flow.core;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;

public abstract class SequenceCollector<T> {

    public final Object collectAll(Sequence<? extends T> sequence, Continuation<? super Unit> continuation) {
        Object obj;
        // emitAll's result is passed back only when it is COROUTINE_SUSPENDED. Any other result
        // becomes Unit.INSTANCE.
        return ((obj = emitAll(sequence.iterator(), continuation)) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? obj : Unit.INSTANCE;
    }

    public abstract Object emit(T element, Continuation<? super Unit> continuation);

    public abstract Object emitAll(Iterator<? extends T> it, Continuation<? super Unit> continuation);
}
