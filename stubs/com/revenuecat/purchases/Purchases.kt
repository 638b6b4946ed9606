// Stand-in for RevenueCat's Purchases SDK 5.x (com.revenuecat.purchases: billing through Google Play and RevenueCat's
// servers, neither reachable here). Three records live in the app's preferences: the Play store's purchases made on
// this device, RevenueCat's customers (app user id -> purchases posted for it) and the device cache of posted tokens.
// The offering is read from products.json next to this class. Billing answers unpaid: every purchase is declined,
// unless a test's own call to markPaidForTesting has marked its product paid.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.google.firebase.provider.FirebaseInitProvider
import com.revenuecat.purchases.common.DeviceCache
import com.revenuecat.purchases.common.LogIntent
import com.revenuecat.purchases.common.log
import com.revenuecat.purchases.common.sha1
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.time.Period
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Purchases private constructor() {

    private val prefs get() = FirebaseInitProvider.appContext.getSharedPreferences("revenuecat", Context.MODE_PRIVATE)
    internal val deviceCache = DeviceCache { prefs }
    internal var allowSharingPlayStoreAccount = false
    internal var finishTransactions = true

    private val catalog by lazy { JSONObject(javaClass.getResource("products.json")!!.readText()) }

    /** Set by logIn; before that an anonymous id made once per install. */
    private val appUserID: String
        @Synchronized get() = prefs.getString("app_user_id", null)
            ?: (ANONYMOUS_PREFIX + UUID.randomUUID().toString().replace("-", "")).also { prefs.edit().putString("app_user_id", it).apply() }

    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        val info = try {
            customerInfo(appUserID)
        } catch (e: JSONException) {
            return dispatch { callback.onError(PurchasesError("Unable to read the customer: ${e.message}")) }
        }
        dispatch { callback.onReceived(info) }
    }

    internal fun offerings(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) {
        val offerings = try {
            val id = catalog.getString("offering")
            val packages = records(catalog.getJSONArray("packages")).map {
                Package(it.getString("identifier"), PackageType.valueOf(it.getString("packageType")), StoreProduct(it.getJSONObject("product")), id)
            }
            Offerings(Offering(packages))
        } catch (e: JSONException) {
            return dispatch { onError(PurchasesError("Error fetching offerings: ${e.message}")) }
        }
        dispatch { onSuccess(offerings) }
    }

    /** Declined unless marked paid for testing; a paid purchase is recorded by the store and posted for this user. */
    @Synchronized
    internal fun purchase(pkg: Package, onError: (PurchasesError, Boolean) -> Unit, onSuccess: (StoreTransaction, CustomerInfo) -> Unit) {
        val product = pkg.product
        if (product.sku !in prefs.getStringSet(PAID_FOR_TESTING, null).orEmpty()) {
            log(LogIntent.GOOGLE_ERROR, "Purchase of ${product.sku} declined: the payment was not accepted")
            return dispatch { onError(PurchasesError("There was a problem with the store: the payment was declined."), false) }
        }
        val now = System.currentTimeMillis()
        val expiry = ZonedDateTime.now(ZoneOffset.UTC).plus(Period.parse(product.originalJson.getString("subscriptionPeriod")))
        val transaction = StoreTransaction("GPA.%04d-%04d-%04d-%05d".format(Random.nextInt(10000), Random.nextInt(10000), Random.nextInt(10000), Random.nextInt(100000)), product.sku,
            product.originalJson.getString("type"), now, expiry.toInstant().toEpochMilli(), UUID.randomUUID().toString())
        prefs.edit().putString(STORE_PURCHASES, JSONArray(prefs.getString(STORE_PURCHASES, "[]")).put(transaction.toJson()).toString()).apply()
        postPurchases(listOf(transaction), allowSharingPlayStoreAccount, finishTransactions, appUserID)
        val info = customerInfo(appUserID)
        dispatch { onSuccess(transaction, info) }
    }

    /** Switches to appUserID; an anonymous user's purchases go with it (RevenueCat's alias). */
    @Synchronized
    internal fun logIn(newAppUserID: String, onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo, Boolean) -> Unit) {
        if (newAppUserID.isBlank()) return dispatch { onError(PurchasesError("Invalid App User ID: it can't be blank.")) }
        val current = appUserID
        val customers = customers()
        val created = !customers.has(newAppUserID)
        if (newAppUserID != current) {
            val merged = customers.optJSONArray(newAppUserID) ?: JSONArray()
            if (current.startsWith(ANONYMOUS_PREFIX)) {
                customers.optJSONArray(current)?.let { anonymous -> (0 until anonymous.length()).forEach { merged.put(anonymous.get(it)) } }
                customers.remove(current)
            }
            customers.put(newAppUserID, merged)
            prefs.edit().putString(CUSTOMERS, customers.toString()).putString("app_user_id", newAppUserID).apply()
            syncPendingPurchaseQueue()
        }
        val info = customerInfo(newAppUserID)
        dispatch { onSuccess(info, created) }
    }

    /** Posts the store's active purchases that this device has not sent yet (RevenueCat's updatePendingPurchaseQueue). */
    @Synchronized
    internal fun syncPendingPurchaseQueue() {
        val active = try {
            val now = System.currentTimeMillis()
            // Play lists unexpired subscriptions, less unacknowledged ones it refunded after three days
            records(JSONArray(prefs.getString(STORE_PURCHASES, "[]")))
                .filter { it.getLong("expiryTime") > now && (it.optBoolean("acknowledged") || now - it.getLong("purchaseTime") < TimeUnit.DAYS.toMillis(3)) }
                .map(StoreTransaction::fromJson)
        } catch (e: JSONException) {
            return PendingPurchaseErrorHandler(PurchasesError("There was a problem with the store: ${e.message}"))
        }
        PendingPurchaseQueueHandler(this, appUserID)(active.associateBy { it.purchaseToken.sha1() })
    }

    /** RevenueCat's backend: each purchase goes to appUserID unless another user owns it and sharing is off. */
    @Synchronized
    internal fun postPurchases(purchases: List<StoreTransaction>, allowSharingPlayStoreAccount: Boolean, consumeAllTransactions: Boolean, appUserID: String) {
        val customers = customers()
        purchases.forEach { transaction ->
            val owner = customers.keys().asSequence().firstOrNull { id -> records(customers.getJSONArray(id)).any { it.getString("token") == transaction.purchaseToken } }
            if (owner != appUserID && (owner == null || allowSharingPlayStoreAccount)) {
                owner?.let { id -> customers.put(id, JSONArray(records(customers.getJSONArray(id)).filter { it.getString("token") != transaction.purchaseToken })) }
                customers.put(appUserID, (customers.optJSONArray(appUserID) ?: JSONArray()).put(JSONObject().put("token", transaction.purchaseToken)
                    .put("sku", transaction.sku).put("expires", transaction.expiryTime)))
            } else if (owner != appUserID) {
                log(LogIntent.DEBUG, "Purchase ${transaction.orderId} belongs to another user; not shared")
            }
            deviceCache.addSuccessfullyPostedToken(transaction.purchaseToken)
            if (consumeAllTransactions) acknowledge(transaction.purchaseToken)
        }
        prefs.edit().putString(CUSTOMERS, customers.toString()).apply()
    }

    private fun acknowledge(token: String) {
        val store = JSONArray(prefs.getString(STORE_PURCHASES, "[]"))
        records(store).filter { it.getString("purchaseToken") == token }.forEach { it.put("acknowledged", true) }
        prefs.edit().putString(STORE_PURCHASES, store.toString()).apply()
    }

    private fun customers() = JSONObject(prefs.getString(CUSTOMERS, "{}")!!)

    private fun records(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    /** The catalogue's entitlement, active while one of the user's posted purchases has not expired. */
    private fun customerInfo(appUserID: String): CustomerInfo {
        val purchases = records(customers().optJSONArray(appUserID) ?: JSONArray())
        val now = System.currentTimeMillis()
        val entitlements = if (purchases.isEmpty()) emptyMap() else mapOf(catalog.getString("entitlement") to
            EntitlementInfo(purchases.any { it.getLong("expires") > now }))
        return CustomerInfo(EntitlementInfos(entitlements))
    }

    /** Callbacks run on the main thread: at once when called there, else posted to it (as the SDK does). */
    private fun dispatch(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }

    companion object {
        private const val ANONYMOUS_PREFIX = "\$RCAnonymousID:"
        private const val STORE_PURCHASES = "store_purchases"
        private const val CUSTOMERS = "customers"
        private const val PAID_FOR_TESTING = "paid_for_testing"

        /** The one instance; made (and its pending purchases synced) on first use, as configure would. */
        @get:JvmStatic
        val sharedInstance: Purchases by lazy { Purchases().also { it.syncPendingPurchaseQueue() } }

        /**
         * TEST-ONLY: marks the product [sku] paid for the current app (its preferences), so that the next
         * purchasePackageWith of it succeeds and activates the entitlement. Nothing in the app or the run command
         * calls it; without it every purchase is declined.
         */
        @VisibleForTesting
        @JvmStatic
        fun markPaidForTesting(sku: String) {
            val prefs = sharedInstance.prefs
            prefs.edit().putStringSet(PAID_FOR_TESTING, prefs.getStringSet(PAID_FOR_TESTING, null).orEmpty() + sku).apply()
        }
    }
}

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (Offerings) -> Unit) =
    offerings(onError, onSuccess)

/** The store stand-in shows no billing screen, so [activity] is not used. */
fun Purchases.purchasePackageWith(
    @Suppress("UNUSED_PARAMETER") activity: Activity,
    packageToPurchase: Package,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (StoreTransaction, CustomerInfo) -> Unit,
) = purchase(packageToPurchase, onError, onSuccess)

fun Purchases.logInWith(appUserID: String, onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo, Boolean) -> Unit) =
    logIn(appUserID, onError, onSuccess)
