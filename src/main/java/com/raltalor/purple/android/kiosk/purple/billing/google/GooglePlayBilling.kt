/*
 * Wraps the Google Play in-app billing service (API version 3) to load product prices, restore
 * past purchases and run a purchase flow, each exposed as an RxJava Single on the IO scheduler.
 * Every public call first checks connectivity, then obtains the bound IInAppBillingService from
 * GooglePlayConnectionManager, and otherwise falls back to an empty or failure result or to data
 * saved earlier. Purchase receipts go to the default SharedPreferences in two forms: one
 * "data###signature" string per product ID, and a JSON list of PurchaseRecord under a fixed key. A
 * purchase is two-step: startPurchase stores a PendingPurchaseListener holding the Single's
 * emitter and launches the Play intent. The host Activity must then forward onActivityResult to
 * handleActivityResult, which lets that listener emit the result.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Base64
import com.android.vending.billing.IInAppBillingService
import com.google.gson.Gson
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRecord
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRecordListType
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import mu.KLogging

class GooglePlayBilling(private val context: Context) {

    /**
     * Supplies the bound billing service as a stream; each call below reduces it with
     * singleOrError, so it must emit exactly one service or the Single errors.
     */
    private val connectionManager: GooglePlayConnectionManager = GooglePlayConnectionManager()

    /**
     * Built once from the system ConnectivityManager; its isConnected() decides in every public
     * call whether the billing service is contacted at all.
     */
    private val connectivityService: ConnectivityServiceImpl = run {
        val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        ConnectivityServiceImpl(context, connectivityManager)
    }

    /**
     * Backed by the default SharedPreferences, so per-product receipts and the receipt list
     * survive restarts and are readable without a connection.
     */
    private val persistentDataService: SimplePersistentDataService = SimplePersistentDataService(
            context.resources,
            PreferenceManager.getDefaultSharedPreferences(context)
    )

    /**
     * Shared between startPurchase, which sets it, and handleActivityResult, which forwards the
     * Activity result to it; while it is non-null, any new startPurchase fails at once with
     * UNKNOWN.
     */
    private var pendingPurchaseListener: PendingPurchaseListener? = null

    private val gson = Gson()

    /**
     * Loads prices asynchronously from the Google Play Billing service.
     *
     * @param productIds A List<String> containing all product ID's which should be requested.
     * @return Single<Map < String, BillingServiceStrategy.ProductDetails>> A Map where the key is
     * the ID of the product and the value contains details of the product like price.
     */
    fun getPrices(productIds: List<String>): Single<Map<String, BillingServiceStrategy.ProductDetails>> {
        // defer re-checks connectivity on each subscription rather than once when the Single is
        // built.
        return Single
                .defer {
                    if (connectivityService.isConnected()) {
                        connectionManager
                                .getService(context)
                                .map { service ->
                                    getSkuDetails(service, productIds)
                                            .map { it.productId to (SkuPriceInfo(it.price, it.priceAmountMicros, it.priceCurrencyCode) as BillingServiceStrategy.ProductDetails) }
                                            .toMap()
                                }
                                .singleOrError()
                    } else {
                        // Offline callers get an empty map, not an error, so they cannot tell "no
                        // connection" apart from "no products found".
                        Single.just(emptyMap<String, BillingServiceStrategy.ProductDetails>())
                    }
                }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Loads all past purchases and persists their receipts. Without a connection the previously
     * persisted receipts are returned.
     *
     * @return Single<List < PurchaseRecord>> Containing the records of all past purchases relative to the current account.
     */
    fun restore(): Single<List<PurchaseRecord>> {
        // Online, the result replaces the stored receipt list; offline, the last stored list is
        // returned unchanged.
        return Single
                .defer {
                    if (connectivityService.isConnected()) {
                        connectionManager.getService(context)
                                .map { service ->
                                    val purchaseReceipts = getPurchases(service, PurchaseKind.INAPP)
                                            .plus(if (isSubscriptionsSupported(service)) {
                                                getPurchases(service, PurchaseKind.SUBSCRIPTION)
                                            } else {
                                                emptyList()
                                            })

                                    // Overwrites the whole stored list, so a purchase missing from
                                    // this response is also dropped from the offline fallback.
                                    persistPurchaseReceipts(purchaseReceipts)

                                    logger.debug(RestoredPurchasesLog(purchaseReceipts))

                                    purchaseReceipts
                                }
                                .singleOrError()
                    } else {
                        Single.just(restorePurchaseReceipts())
                    }
                }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Start the purchase of the given productId.
     *
     * @param activity The [Activity] of your application which will call your
     * [Activity.onActivityResult] method to receive the results from the
     * Billing service after the purchase process has finished.
     * @param purchaseKind Is this purchase a subscription or a single purchase.
     * @param productId productId of the product which should be purchased.
     * @return Single<PurchaseResult>.
     */
    fun startPurchase(activity: Activity, productId: String, purchaseKind: PurchaseKind): Single<PurchaseResult> {
        // The result comes from the emitter inside Single.create, which fires only after
        // handleActivityResult is called, so the Single stays pending until the Activity forwards
        // the Play result.
        return Single
                .defer {
                    // Allows one purchase flow at a time: a second call while a listener is stored
                    // fails right away instead of replacing it.
                    if (pendingPurchaseListener != null) {
                        Single.just<PurchaseResult>(
                                PurchaseResult.Failure(productId, BillingServiceStrategy.BillingListener.FailureReason.UNKNOWN)
                        )
                    } else if (connectivityService.isConnected()) {
                        connectionManager
                                .getService(context)
                                .flatMapSingle { service ->
                                    Single.create<PurchaseResult> { emitter ->
                                        val buyIntentBundle = service.getBuyIntent(
                                                API_VERSION,
                                                context.packageName,
                                                productId,
                                                purchaseKind.toGooglePlayString(),
                                                null
                                        )

                                        // isSuccess decides whether the bundle's response is
                                        // accepted; any other response becomes an UNKNOWN failure
                                        // without launching anything.
                                        if (isSuccess(buyIntentBundle)) {
                                            val pendingIntent = buyIntentBundle.getParcelable<PendingIntent>(KEY_BUY_INTENT)
                                            if (pendingIntent != null) {
                                                // Must be set before the intent is started, so the
                                                // listener is in place when the Activity result
                                                // arrives.
                                                pendingPurchaseListener = PendingPurchaseListener(productId, purchaseKind, emitter)
                                                // Disposing the Single clears the listener, so a
                                                // later Activity result is ignored and a new
                                                // purchase can start.
                                                emitter.setCancellable { pendingPurchaseListener = null }

                                                try {
                                                    // Launches the Play purchase screen; its result
                                                    // comes back to the Activity's onActivityResult with
                                                    // REQUEST_CODE_PURCHASE, which handleActivityResult
                                                    // checks for.
                                                    activity.startIntentSenderForResult(
                                                            pendingIntent.intentSender,
                                                            REQUEST_CODE_PURCHASE,
                                                            Intent(),
                                                            0,
                                                            0,
                                                            0
                                                    )
                                                } catch (e: IntentSender.SendIntentException) {
                                                    logger.error(e, PurchaseStartFailureLog(e))
                                                    // Clears the listener because no Activity result
                                                    // will follow a failed launch, which would otherwise
                                                    // block every later purchase.
                                                    pendingPurchaseListener = null
                                                    emitter.onSuccess(PurchaseResult.Failure(productId, BillingServiceStrategy.BillingListener.FailureReason.BILLING_UNAVAILABLE))
                                                }
                                            } else {
                                                emitter.onSuccess(PurchaseResult.Failure(productId, BillingServiceStrategy.BillingListener.FailureReason.UNKNOWN))
                                            }
                                        } else {
                                            emitter.onSuccess(PurchaseResult.Failure(productId, BillingServiceStrategy.BillingListener.FailureReason.UNKNOWN))
                                        }
                                    }
                                }
                                .singleOrError()
                                .doOnSuccess { purchaseResult ->
                                    if (purchaseResult is PurchaseResult.PurchaseData) {
                                        logger.debug(PersistPurchaseLog(purchaseResult))
                                        persistPurchaseData(productId, purchaseResult.purchaseData.signedData, purchaseResult.purchaseData.signature)
                                    }
                                }
                    } else {
                        // Offline purchases fail as BILLING_UNAVAILABLE, the same reason used when
                        // the intent cannot be launched.
                        Single.just<PurchaseResult>(
                                PurchaseResult.Failure(productId, BillingServiceStrategy.BillingListener.FailureReason.BILLING_UNAVAILABLE)
                        )
                    }
                }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Returns data of a single purchase with the given productId if it was previously persisted.
     *
     * @param productId id of product which should be returned.
     * @return Map<String, String> or empty Map if purchase was not found.
     *
     * The Map contains the following three keys and values:
     * "productId": productId of the product we return
     * "receipt": Base64 encoded JSON String which forms our PurchaseData
     * "signature": Base64 encoded String which forms our Signature/Checksum for the PurchaseData.
     */
    fun getPersistedPurchaseData(productId: String): Map<String, String> {
        // A missing key yields "", which split turns into [""]; dropLastWhile then removes that
        // empty part, leaving an empty list and so an empty map.
        val persistedReceipt = (persistentDataService.restore(productId, EMPTY_STRING) ?: EMPTY_STRING)
                .split(SIGNED_DATA_SEPARATOR)
                .dropLastWhile { it.isEmpty() }
        val purchaseData = HashMap<String, String>()
        // Exactly two parts are needed: "abc###def" gives receipt "abc" and signature "def", while
        // a value with no separator or with extra separators returns an empty map.
        if (persistedReceipt.size == 2) {
            purchaseData["productId"] = productId
            purchaseData["receipt"] = persistedReceipt[0]
            purchaseData["signature"] = persistedReceipt[1]
        }
        return purchaseData
    }

    /**
     * Call this function inside your Activitys onActivityResult(…) function to inform this library
     * about the purchase status.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logger.debug(ActivityResultLog(requestCode, resultCode, data))
        // Results with other request codes belong to other flows in the host Activity and are
        // ignored here.
        if (requestCode == REQUEST_CODE_PURCHASE) {
            // A null Intent is dropped without notifying the listener, so the pending Single does
            // not complete in that case.
            data?.let {
                pendingPurchaseListener?.onPurchaseResult(requestCode, resultCode, it)
            }
        }
    }

    /**
     * Compares the raw response code with 0 (BILLING_RESPONSE_RESULT_OK) directly, rather than
     * through isSuccess.
     */
    private fun isSubscriptionsSupported(service: IInAppBillingService): Boolean {
        val response = service.isBillingSupported(
                API_VERSION,
                context.packageName,
                TYPE_SUBS
        )
        return response == BILLING_RESPONSE_RESULT_OK
    }

    /**
     * Pages through the owned items using the continuation token and saves each receipt under its
     * SKU while collecting the records.
     */
    private fun getPurchases(service: IInAppBillingService, kind: PurchaseKind): List<PurchaseRecord> {
        val purchases = mutableListOf<PurchaseRecord>()

        var continuationToken: String? = null
        do {
            val ownedItems = service.getPurchases(API_VERSION, context.packageName, kind.toGooglePlayString(), continuationToken)

            // Reset before the response is read, so a failed page leaves it null and ends the loop
            // instead of asking again with the old token.
            continuationToken = null

            if (isSuccess(ownedItems)) {
                val ownedSkus: List<String> = ownedItems.getStringArrayList(KEY_INAPP_PURCHASE_ITEM_LIST) ?: emptyList()
                val purchaseDataList: List<String> = ownedItems.getStringArrayList(KEY_INAPP_PURCHASE_DATA_LIST) ?: emptyList()
                val signatureList: List<String> = ownedItems.getStringArrayList(KEY_INAPP_DATA_SIGNATURE_LIST) ?: emptyList()

                // The three lists are read as parallel: the entries at index i in the data and
                // signature lists belong to SKU i.
                for (i in ownedSkus.indices) {
                    val sku = ownedSkus[i]
                    persistPurchaseData(sku, purchaseDataList[i], signatureList[i])

                    purchases.add(PurchaseRecord(sku, kind.toPurchaseType()))
                }

                // Read again from each page; a missing, empty or blank token ends the do-while
                // loop after this page.
                continuationToken = ownedItems.getString(KEY_INAPP_CONTINUATION_TOKEN)
            } else {
                logger.warn(GetPurchasesFailureLog(ownedItems))
            }

        } while (!continuationToken.isNullOrBlank())

        return purchases
    }

    /**
     * Stores "base64(data)###base64(signature)" under the product ID; '#' is not in the Base64
     * alphabet, so the separator cannot appear inside either part.
     */
    private fun persistPurchaseData(productId: String, signedData: String, signature: String) {
        val encodedSignedData = Base64.encodeToString(signedData.toByteArray(), Base64.URL_SAFE)
        // The signature arrives in standard Base64; it is decoded and re-encoded URL-safe, so '+'
        // and '/' become '-' and '_' in the stored value.
        val encodedSignature = Base64.encodeToString(Base64.decode(signature, Base64.DEFAULT), Base64.URL_SAFE)
        val persistentString = encodedSignedData + SIGNED_DATA_SEPARATOR + encodedSignature
        persistentDataService.store(productId, persistentString)
    }

    private fun persistPurchaseReceipts(purchaseReceipts: List<PurchaseRecord>) {
        val json = gson.toJson(purchaseReceipts)
        persistentDataService.store(PREF_GOOGLE_BILLING_PURCHASE_RECEIPTS, json)
    }

    private fun restorePurchaseReceipts(): List<PurchaseRecord> {
        // Defaults to "[]", so a device that never restored online gets an empty list instead of a
        // parse of missing data.
        val json = persistentDataService.restore(PREF_GOOGLE_BILLING_PURCHASE_RECEIPTS, "[]")
        return gson.fromJson(json, PurchaseRecordListType.getListType())
    }

    /**
     * Queries details in groups of 20 IDs: 45 IDs give chunks of 20, 20 and 5, so three inapp
     * calls plus three subs calls when subscriptions are supported.
     */
    private fun getSkuDetails(service: IInAppBillingService, productIds: List<String>): List<SkuDetails> {
        val bundle = Bundle()
        val subscriptionsSupported = isSubscriptionsSupported(service)

        return productIds.asSequence().chunked(20) { skuChunk ->
            bundle.clear()
            bundle.putStringArrayList(KEY_ITEM_ID_LIST, ArrayList(skuChunk))

            val inAppResponseBundle = service.getSkuDetails(API_VERSION, context.packageName, TYPE_INAPP, bundle)
            val inAppSkuDetails = parseSkuDetails(inAppResponseBundle)

            val subSkuDetails = if (subscriptionsSupported) {
                val subsResponseBundle = service.getSkuDetails(API_VERSION, context.packageName, TYPE_SUBS, bundle)
                parseSkuDetails(subsResponseBundle)
            } else {
                emptyList()
            }
            inAppSkuDetails + subSkuDetails
        }.flatten().toList()
    }

    private fun parseSkuDetails(bundle: Bundle): List<SkuDetails> {
        // A failed response for one chunk and type adds nothing, so those products are simply
        // missing from the price map.
        return if (isSuccess(bundle)) {
            (bundle.getStringArrayList(KEY_DETAILS_LIST) ?: emptyList())
                    .map { skuDetailsJson -> SkuDetails.fromJson(skuDetailsJson) }
        } else {
            emptyList()
        }
    }

    /**
     * Maps each kind to the type string the billing API expects in getBuyIntent, getPurchases and
     * getSkuDetails.
     */
    private fun PurchaseKind.toGooglePlayString(): String {
        return when (this) {
            PurchaseKind.INAPP -> TYPE_INAPP
            PurchaseKind.SUBSCRIPTION -> TYPE_SUBS
        }
    }

    /**
     * Maps each kind to the PurchaseType stored in PurchaseRecord, and so in the persisted receipt
     * list.
     */
    private fun PurchaseKind.toPurchaseType(): PurchaseType {
        return when (this) {
            PurchaseKind.INAPP -> PurchaseType.SINGLE_PURCHASE
            PurchaseKind.SUBSCRIPTION -> PurchaseType.SUBSCRIPTION
        }
    }

    /**
     * Holds the emitter of one pending startPurchase and converts the Activity result into exactly
     * one PurchaseResult for it.
     */
    class PendingPurchaseListener(private val productId: String, private val purchaseKind: PurchaseKind, private val emitter: SingleEmitter<PurchaseResult>) {

        fun onPurchaseResult(requestCode: Int, resultCode: Int, data: Intent) {
            when (resultCode) {
                // RESULT_OK alone is not enough: the extras must pass isSuccess and carry both
                // purchase data and signature, or the result is an UNKNOWN failure.
                Activity.RESULT_OK -> {
                    val bundle = data.extras
                    if (bundle != null) {
                        if (isSuccess(bundle)) {
                            val purchaseData = bundle.getString(KEY_INAPP_PURCHASE_DATA)
                            val signature = bundle.getString(KEY_INAPP_DATA_SIGNATURE)
                            if (purchaseData != null && signature != null) {
                                val googlePurchaseData = GooglePurchaseData(productId, purchaseKind, purchaseData, signature)
                                emitter.onSuccess(PurchaseResult.PurchaseData(googlePurchaseData))
                            } else {
                                emitter.onSuccess(PurchaseResult.Failure(productId, BillingServiceStrategy.BillingListener.FailureReason.UNKNOWN))
                            }
                        } else {
                            emitter.onSuccess(PurchaseResult.Failure(productId, BillingServiceStrategy.BillingListener.FailureReason.UNKNOWN))
                        }
                    } else {
                        emitter.onSuccess(PurchaseResult.Failure(productId, BillingServiceStrategy.BillingListener.FailureReason.UNKNOWN))
                    }
                }
                // A user-cancelled flow is the only case reported as CANCELLED; every other non-OK
                // result code maps to UNKNOWN.
                Activity.RESULT_CANCELED -> emitter.onSuccess(PurchaseResult.Failure(productId, BillingServiceStrategy.BillingListener.FailureReason.CANCELLED))
                else -> emitter.onSuccess(PurchaseResult.Failure(productId, BillingServiceStrategy.BillingListener.FailureReason.UNKNOWN))
            }
        }
    }

    companion object : KLogging() {
        /**
         * Passed as the API version argument in every call made to the billing service.
         */
        const val API_VERSION = 3
        const val BILLING_RESPONSE_RESULT_OK = 0
        const val EMPTY_STRING = ""
        const val KEY_BUY_INTENT = "BUY_INTENT"
        const val KEY_DETAILS_LIST = "DETAILS_LIST"
        const val KEY_INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN"
        const val KEY_INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE"
        const val KEY_INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST"
        const val KEY_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA"
        const val KEY_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST"
        const val KEY_INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST"
        const val KEY_ITEM_ID_LIST = "ITEM_ID_LIST"
        const val PREF_GOOGLE_BILLING_PURCHASE_RECEIPTS = "GOOGLE_BILLING_PURCHASE_RECEIPTS"
        /**
         * Links the startIntentSenderForResult call to the filter in handleActivityResult; both
         * must use the same value.
         */
        const val REQUEST_CODE_PURCHASE = 100
        /**
         * Splits the stored receipt from its signature in getPersistedPurchaseData and must match
         * what persistPurchaseData writes.
         */
        const val SIGNED_DATA_SEPARATOR = "###"
        const val TYPE_INAPP = "inapp"
        const val TYPE_SUBS = "subs"
    }
}
