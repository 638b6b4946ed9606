// Stand-in for RevenueCat's Purchases SDK 5.x (com.revenuecat.purchases: billing through Google Play and RevenueCat's
// servers, neither reachable here). The Play store's purchases made on this device and RevenueCat's customers (app
// user id -> purchases posted for it) live in the running app's memory, as only a paid purchase creates them; the app
// user id and the device cache of posted tokens live in the app's preferences. The offering is read from
// products.json next to this class. Billing answers unpaid: every purchase is declined, unless a test's own call to
// markPaidForTesting has marked its product paid.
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

class Purchases private constructor(private val app: Context) {

    private val prefs get() = app.getSharedPreferences("revenuecat", Context.MODE_PRIVATE)
    internal val deviceCache = DeviceCache { prefs }
    internal val allowSharingPlayStoreAccount = false
    internal var finishTransactions = true
    private val storePurchases = JSONArray()
    private val customers = JSONObject()
    private val paidForTesting = mutableSetOf<String>()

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
        if (product.sku !in paidForTesting) {
            log(LogIntent.GOOGLE_ERROR, "Purchase of ${product.sku} declined: the payment was not accepted")
            return dispatch { onError(PurchasesError("There was a problem with the store: the payment was declined."), false) }
        }
        val now = System.currentTimeMillis()
        val expiry = ZonedDateTime.now(ZoneOffset.UTC).plus(Period.parse(product.originalJson.getString("subscriptionPeriod")))
        val transaction = StoreTransaction("GPA.%04d-%04d-%04d-%05d".format(Random.nextInt(10000), Random.nextInt(10000), Random.nextInt(10000), Random.nextInt(100000)), product.sku,
            product.originalJson.getString("type"), now, expiry.toInstant().toEpochMilli(), UUID.randomUUID().toString())
        storePurchases.put(transaction.toJson())
        postPurchases(listOf(transaction), allowSharingPlayStoreAccount, finishTransactions, appUserID)
        val info = customerInfo(appUserID)
        dispatch { onSuccess(transaction, info) }
    }

    /** Switches to appUserID; an anonymous user's purchases go with it (RevenueCat's alias). */
    @Synchronized
    internal fun logIn(newAppUserID: String, onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo, Boolean) -> Unit) {
        if (newAppUserID.isBlank()) return dispatch { onError(PurchasesError("Invalid App User ID: it can't be blank.")) }
        val current = appUserID
        val created = !customers.has(newAppUserID)
        if (newAppUserID != current) {
            val merged = customers.optJSONArray(newAppUserID) ?: JSONArray()
            if (current.startsWith(ANONYMOUS_PREFIX)) {
                customers.optJSONArray(current)?.let { anonymous -> (0 until anonymous.length()).forEach { merged.put(anonymous.get(it)) } }
                customers.remove(current)
            }
            customers.put(newAppUserID, merged)
            prefs.edit().putString("app_user_id", newAppUserID).apply()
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
            records(storePurchases)
                .filter { it.getLong("expiryTime") > now && (it.optBoolean("acknowledged") || now - it.getLong("purchaseTime") < TimeUnit.DAYS.toMillis(3)) }
                .map(StoreTransaction::fromJson)
        } catch (e: JSONException) {
            return PendingPurchaseErrorHandler(PurchasesError("There was a problem with the store: ${e.message}"))
        }
        PendingPurchaseQueueHandler(this, appUserID)(active.associateBy { it.purchaseToken.sha1() })
    }

    /** RevenueCat's backend: each purchase goes to appUserID unless another user owns it (sharing is never allowed). */
    @Synchronized
    internal fun postPurchases(purchases: List<StoreTransaction>, @Suppress("UNUSED_PARAMETER") allowSharingPlayStoreAccount: Boolean, consumeAllTransactions: Boolean, appUserID: String) {
        purchases.forEach { transaction ->
            val owner = customers.keys().asSequence().firstOrNull { id -> records(customers.getJSONArray(id)).any { it.getString("token") == transaction.purchaseToken } }
            if (owner == null) {
                customers.put(appUserID, (customers.optJSONArray(appUserID) ?: JSONArray()).put(JSONObject().put("token", transaction.purchaseToken)
                    .put("sku", transaction.sku).put("expires", transaction.expiryTime)))
            } else if (owner != appUserID) {
                log(LogIntent.DEBUG, "Purchase ${transaction.orderId} belongs to another user; not shared")
            }
            deviceCache.addSuccessfullyPostedToken(transaction.purchaseToken)
            if (consumeAllTransactions) acknowledge(transaction.purchaseToken)
        }
    }

    private fun acknowledge(token: String) {
        records(storePurchases).filter { it.getString("purchaseToken") == token }.forEach { it.put("acknowledged", true) }
    }

    private fun records(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    /** The catalogue's entitlement, active while one of the user's posted purchases has not expired. */
    private fun customerInfo(appUserID: String): CustomerInfo {
        val purchases = records(customers.optJSONArray(appUserID) ?: JSONArray())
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
        private var instance: Purchases? = null

        /** The running app's one instance; made (and its pending purchases synced) on first use, as configure would. */
        @get:JvmStatic
        val sharedInstance: Purchases
            @Synchronized get() = instance?.takeIf { it.app === FirebaseInitProvider.appContext }
                ?: Purchases(FirebaseInitProvider.appContext).also { instance = it; it.syncPendingPurchaseQueue() }

        /**
         * TEST-ONLY: marks the product [sku] paid for the running app (in memory), so that a purchasePackageWith of
         * it succeeds and activates the entitlement. Nothing in the app or the run command calls it; without it
         * every purchase is declined.
         */
        @VisibleForTesting
        @JvmStatic
        fun markPaidForTesting(sku: String) {
            sharedInstance.paidForTesting += sku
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
