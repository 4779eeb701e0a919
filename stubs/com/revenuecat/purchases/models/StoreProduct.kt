// Stand-in for RevenueCat's product and transaction models (see Purchases.kt in this folder).
package com.revenuecat.purchases.models

class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)

class StoreProduct(val id: String, val price: Price, val period: String? = null)

class StoreTransaction(val productIds: String, val purchaseToken: String)
