/*
 * Drives RandomBase's range methods through Scripted. Its nextInt() hands out the script in order,
 * and its nextBits returns the bit count asked for while logging it. In the first test every call
 * draws from the one script, so each assertion depends on the earlier calls having used exactly
 * their share. The other tests check that empty or reversed ranges throw, and that Default stays
 * in range and deserializes to the same object.
 */
package app.random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

// Robolectric: Random.Default looks up android.os.Build, which must not be loaded outside the sandbox
@RunWith(RobolectricTestRunner::class)
class RandomBaseTest {
    /** Answers nextInt() from a script and records which bit counts were asked for. */
    private class Scripted(vararg ints: Int) : RandomBase() {
        val script = ints.toMutableList()
        val bitsAsked = mutableListOf<Int>()
        /**
         * Returning the count itself makes results predictable: nextInt(5, 13) asks for 3 bits,
         * gets 3, and yields 5 + 3.
         */
        override fun nextBits(bitCount: Int): Int = bitCount.also { bitsAsked += it }
        override fun nextInt(): Int = script.removeAt(0)
        /**
         * Reaching any of these fails the test, which proves the range methods used here never
         * call them.
         */
        override fun nextIntBelow(until: Int): Int = error("unused")
        override fun nextLong(): Long = error("unused")
        override fun nextDouble(): Double = error("unused")
    }

    @Test
    fun rangesUseBitsRejectionOrTheWideLoop() {
        val r = Scripted(7, -2, 10, Int.MAX_VALUE, 10, 0x12345678)
        assertEquals(5 + 3, r.nextInt(5, 13))                  // width 8: three bits
        // Takes 7: 7 ushr 1 = 3, and 3 % 3 = 0.
        assertEquals(0, r.nextInt(0, 3))                        // (7 ushr 1) % 3
        // The redraw takes 10: 10 ushr 1 = 5, and 5 % 7 = 5.
        assertEquals(10 + 5, r.nextInt(10, 17))                 // -2 ushr 1 lies in the last partial block: drawn again
        // The width 2^32 - 1 exceeds Int, so values are drawn until one lies in range:
        // Int.MAX_VALUE is excluded as the upper bound, and 10 is kept.
        assertEquals(10, r.nextInt(Int.MIN_VALUE, Int.MAX_VALUE))
        // The power-of-two width 2^40 takes its 8 upper bits from nextBits, which answers 8, and
        // its lower 32 from nextInt's 0x12345678.
        assertEquals((8L shl 32) + 0x12345678, r.nextLong(0, 1L shl 40))
        assertEquals(listOf(3, 8), r.bitsAsked)
    }

    @Test
    fun emptyRangeIsRefused() {
        val e = assertThrows(IllegalArgumentException::class.java) { Scripted().nextInt(5, 5) }
        assertEquals("Random range is empty: [5, 5).", e.message)
        assertThrows(IllegalArgumentException::class.java) { Scripted().nextLong(2, 1) }
    }

    @Test
    fun defaultStaysInRangeAndDeserializesToItself() {
        assertTrue(RandomBase.Default.nextInt(7, 8) == 7 && RandomBase.Default.nextLong(-3, 3) in -3..2)
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(RandomBase.Default) }.toByteArray()
        // The read-back object must be Default itself, not an equal copy.
        assertSame(RandomBase.Default, ObjectInputStream(bytes.inputStream()).readObject())
    }
}
