package app.billing

// PurchaseManager2 is the RevenueCat wrapper billing.BillingHelper under another name.
typealias PurchaseManager2 = billing.BillingHelper
