package app.random

// Helpers RandomBase calls; kotlin.random has the same ones, but internal.

internal fun Int.fastLog2(): Int = 31 - this.countLeadingZeroBits()

internal fun checkRangeBounds(from: Int, until: Int) = require(until > from) { "Random range is empty: [$from, $until)." }

internal fun checkRangeBounds(from: Long, until: Long) = require(until > from) { "Random range is empty: [$from, $until)." }
