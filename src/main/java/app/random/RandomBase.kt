/*
 * Defines a random-number source that derives range methods from a few abstract primitives.
 * nextInt and nextLong with bounds rely on nextBits, nextInt() and nextLong(). The companion
 * object Default implements every method by delegating to kotlin.random.Random.Default. It
 * serializes through a proxy that resolves back to that same singleton.
 */
package app.random

import java.io.InvalidObjectException
import java.io.ObjectInputStream
import java.io.Serializable

public abstract class RandomBase {

    /**
     * Returns a uniformly distributed random value from the open range [from, until) in this random
     * number generator.
     */
    public open fun nextInt(from: Int, until: Int): Int {
        checkRangeBounds(from, until)

        val n = until - from

        // n is zero or negative when until - from overflows. For example, from = -2_000_000_000
        // and until = 2_000_000_000 gives -294_967_296.
        if (n > 0 || n == Int.MIN_VALUE) {
            // n and -n keeps only n's lowest set bit, so it equals n just for powers of two. For
            // example, 8 and -8 is 8.
            if ((n and -n) == n) { // n is a power of 2
                return from + nextBits(n.fastLog2())
            }
            while (true) {
                // ushr(1) gives a non-negative 31-bit value. The check below rejects values in the
                // final incomplete block of n, keeping v uniform.
                val bits = nextInt().ushr(1)
                val v = bits % n
                // For n = 3 and bits = 2147483647, v is 1 and 2147483646 + 2 overflows to
                // negative, so the draw is rejected.
                if (bits - v + (n - 1) >= 0) {
                    return from + v
                }
            }
        } else { // 'from' and 'until' are too far apart
            // When the range overflows, raw draws are repeated until one falls inside it.
            while (true) {
                val rnd = nextInt()
                if (from <= rnd && rnd < until) {
                    return rnd
                }
            }
        }
    }

    /**
     * Returns a uniformly distributed random value from the open range [from, until) in this random
     * number generator.
     */
    public open fun nextLong(from: Long, until: Long): Long {
        checkRangeBounds(from, until)

        val n = until - from

        if (n > 0) {
            if ((n and -n) == n) { // n is a power of 2
                // nLow and nHigh are the low and high 32-bit halves of n.
                val nLow = n.toInt()
                val nHigh = n.ushr(Int.SIZE_BITS).toInt()

                val rLong = when {
                    nLow != 0 -> nextBits(nLow.fastLog2()).toUInt().toLong()
                    // For n = 2^40, nLow is 0 and nHigh is 256. nextBits(256.fastLog2()) supplies
                    // the high part shifted up 32 bits, and a full unsigned nextInt fills the low
                    // 32 bits. nHigh == 1 means n = 2^32, so one unsigned nextInt alone covers the
                    // range.
                    nHigh != 1 -> (nextBits(nHigh.fastLog2()).toLong() shl Int.SIZE_BITS) + nextInt().toUInt().toLong()
                    else -> nextInt().toUInt().toLong()
                }
                return from + rLong
            }

            while (true) {
                val bits = nextLong().ushr(1)
                val value = bits % n
                // This uses the same overflow-based rejection as the Int version, over 63-bit
                // draws.
                if (bits - value + (n - 1) >= 0L) {
                    return from + value
                }
            }
        } else {
            // 'from' and 'until' are too far apart
            while (true) {
                val rnd = nextLong()
                if (from <= rnd && rnd < until) {
                    return rnd
                }
            }
        }
    }

    public abstract fun nextBits(bitCount: Int): Int

    public abstract fun nextInt(): Int

    public abstract fun nextIntBelow(until: Int): Int

    public abstract fun nextLong(): Long

    public abstract fun nextDouble(): Double
    /**
     * Default overrides every method, including both range methods, with
     * kotlin.random.Random.Default's versions.
     */
    public companion object Default : RandomBase(), Serializable {

        private val defaultImpl = kotlin.random.Random.Default

        public override fun nextInt(): Int = defaultImpl.nextInt()

        public override fun nextIntBelow(until: Int): Int = defaultImpl.nextInt(until)

        public override fun nextInt(from: Int, until: Int): Int = defaultImpl.nextInt(from, until)

        public override fun nextLong(): Long = defaultImpl.nextLong()

        public override fun nextLong(from: Long, until: Long): Long = defaultImpl.nextLong(from, until)


        public override fun nextBits(bitCount: Int): Int = defaultImpl.nextBits(bitCount)

        public override fun nextDouble(): Double = defaultImpl.nextDouble()

        /**
         * Serialization writes SerializedForm, whose readResolve returns Default, so deserializing
         * always yields the singleton. Direct readObject always throws.
         */
        private fun writeReplace(): Any = SerializedForm

        private fun readObject(ois: ObjectInputStream): Unit =
            throw InvalidObjectException("Deserialization is supported via proxy only")

        private object SerializedForm : Serializable {
            private const val serialVersionUID = 0L

            private fun readResolve(): Any = Default
        }
    }
}
