/*
 * Exercises the empty sequence and a sequence collector's collectAll, called from Java. The empty
 * singleton must return itself from take and drop and yield nothing. emitAll is stubbed with a
 * settable answer. collectAll must return Unit when emitAll completes, and pass the
 * COROUTINE_SUSPENDED marker through unchanged when it suspends. Neither stub uses the
 * continuation, so null is passed.
 */
package flow.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.SequencesKt;

import org.junit.Test;

public class SequencesTest {
    @Test
    public void emptySequenceTakesAndDropsToItself() {
        assertSame(EmptySequence.INSTANCE, EmptySequence.INSTANCE.take(3));
        assertSame(EmptySequence.INSTANCE, EmptySequence.INSTANCE.drop(1));
        assertFalse(EmptySequence.INSTANCE.iterator().hasNext());
    }

    @Test
    public void collectAllPassesOnOnlySuspension() {
        // A one-element array lets the anonymous collector read an answer that is changed later.
        Object[] answer = {null};
        SequenceCollector<String> collector = new SequenceCollector<String>() {
            public Object emit(String element, Continuation<? super Unit> completion) {
                return Unit.INSTANCE;
            }

            public Object emitAll(Iterator<? extends String> it, Continuation<? super Unit> completion) {
                return answer[0];
            }
        };
        assertSame(Unit.INSTANCE, collector.collectAll(SequencesKt.sequenceOf("a"), null));
        // Returning the coroutine-suspended marker makes emitAll look suspended.
        answer[0] = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        assertSame(answer[0], collector.collectAll(SequencesKt.sequenceOf("a"), null));
    }
}
