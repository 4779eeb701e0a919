// Stand-in for RevenueCat's product and transaction models (see Purchases.kt in this folder).
package com.revenuecat.purchases.models

class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)

/** A billing period as ISO 8601 (`P1M`, `P6M`, `P1Y`, `P3D`...). */
data class Period(val value: Int, val unit: Unit, val iso8601: String) {
    enum class Unit { DAY, WEEK, MONTH, YEAR, UNKNOWN }

    companion object {
        @JvmStatic
        fun create(iso8601: String): Period {
            val m = Regex("^P(\\d+)([DWMY])$").find(iso8601) ?: return Period(0, Unit.UNKNOWN, iso8601)
            val unit = when (m.groupValues[2]) { "D" -> Unit.DAY; "W" -> Unit.WEEK; "M" -> Unit.MONTH; else -> Unit.YEAR }
            return Period(m.groupValues[1].toInt(), unit, iso8601)
        }
    }
}

class PricingPhase(val billingPeriod: Period, val price: Price)

/** A subscription's offer: its phases in order (a free or intro phase first, the full price last). */
class SubscriptionOption(val id: String, val pricingPhases: List<PricingPhase>)

class StoreProduct(
    val id: String,
    val price: Price,
    val period: Period? = null,
    val defaultOption: SubscriptionOption? = null
)

class StoreTransaction(val productIds: String, val purchaseToken: String)
