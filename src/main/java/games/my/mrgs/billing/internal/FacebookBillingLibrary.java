/*
 * Connects the billing provider contract to the FacebookSdkBilling wrapper for catalog queries,
 * restores, purchases and consumption. The callback form of the availability check, product
 * queries, restores and purchases first go through ensureBillingInitialized. That method queues a
 * callback in pendingCallbacks and starts an onReady request only when isInitializing is not
 * already set; onBillingInitialized then drains the queue and gives each waiter the same success
 * flag and error. Successful purchases become GalaxyStoreTransaction objects and are queued as
 * bank receipt checks by sendReceipt. Consumption of non-subscriptions runs on a background thread
 * and ends in finishConsume or notifyPurchaseFailed.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.facebook.FacebookRequestError;
import com.facebook.b0_2;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.BillingMetrics;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import inapp.FacebookSdkBilling;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Billing library integration class.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FacebookBillingLibrary extends BillingProvider<JsonBillingProduct, GalaxyStoreTransaction> {

  /**
   * Error code that handlePurchaseResponse treats as a cancellation: a match logs the canceled
   * metric and does not call notifyPurchaseFailed, while any other code is reported as a failed
   * purchase.
   */
  private static final int CANCELED_ERROR_CODE = 2581004;

  private final Context context;
  /**
   * Callbacks waiting for the current initialization round, guarded by synchronizing on the list
   * itself; ensureBillingInitialized fills it and onBillingInitialized drains it.
   */
  private final List<BiConsumer<Boolean, MRGSError>> pendingCallbacks = new ArrayList<>();

  /**
   * Set when an onReady request is started and cleared when its result is drained, so callers
   * arriving in between only queue their callback instead of issuing another request. It is
   * volatile because ensureBillingInitialized reads it outside the lock.
   */
  private volatile boolean isInitializing = false;

  public FacebookBillingLibrary(@NonNull Context context) {
    super("facebook-cloud");
    this.context = context;
    Preconditions.checkNotNull(context, "Context cannot be null.");
  }

  /**
   * Synchronous check that answers true without asking the SDK; the callback overload below
   * reports the actual initialization outcome.
   */
  @Override
  public boolean isBillingAvailable(Context context) {
    return true;
  }


  @Override
  public void isBillingAvailable(@NonNull Context context, @Nullable final MRGSBilling.MRGSBillingAvailableCallback callback) {
    // With a null callback nothing is queued and no initialization is started.
    if (callback != null) {
      ensureBillingInitialized(context, (success, error) -> notifyAvailability(callback, success, error));
    }
  }

  /**
   * Forwards only the readiness flag; the initialization error is not passed on to the callback.
   */
  private static void notifyAvailability(final MRGSBilling.MRGSBillingAvailableCallback callback, Boolean isReady, MRGSError error) {
    callback.onAvailable(isReady);
  }

  /**
   * Every call enqueues its consumer, but only a call that finds isInitializing clear starts
   * onReady. For example, queryProducts followed at once by purchase share one onReady request,
   * and both consumers receive its result.
   */
  private void ensureBillingInitialized(@NonNull final Context context, @NonNull BiConsumer<Boolean, MRGSError> consumer) {
    synchronized (pendingCallbacks) {
      pendingCallbacks.add(consumer);
    }

    if (!isInitializing) {
      isInitializing = true;
      FacebookSdkBilling.onReady(context, FacebookBillingLibrary.this::onBillingInitialized);
    }
  }

  /**
   * Passes the readiness result to every callback waiting for initialization.
   */
  private void onBillingInitialized(final b0_2 response) {

    MRGSLog.d("MRGSBilling InAppPurchaseLibrary.onReady: " + response);
    List<BiConsumer<Boolean, MRGSError>> callbacks;
    // Copy and clear the queue under the lock so the callbacks run outside it, and so any call
    // arriving after this point starts a fresh onReady round.
    synchronized (pendingCallbacks) {
      callbacks = new ArrayList<>(pendingCallbacks);
      pendingCallbacks.clear();
      isInitializing = false;
    }

    MRGSError error = null;
    FacebookRequestError requestError = response.b();
    // A request error becomes an MRGSBillingError carrying its code, with the whole response text
    // appended to the message.
    if (requestError != null) {
      int errorCode = requestError.b();
      error = MRGSBillingError.facebook(errorCode, "ErrorMessage: + " + requestError.c()
              + ", original response: " + response);
    }
    JSONObject json = response.d();
    // Readiness requires the response JSON to be present and empty: {} gives true, while null or
    // an object with any key gives false. The error, if any, is passed along regardless of this
    // flag.
    boolean success = json != null && json.length() == 0;
    for (BiConsumer<Boolean, MRGSError> consumer : callbacks) {
      consumer.accept(success, error);
    }
  }

  /**
   * Builds a bank receipt-check request from the product and transaction and hands it to the
   * MRGSTransferManager sending buffer rather than sending it here.
   */
  private void sendReceipt(@NonNull JsonBillingProduct product, @NonNull GalaxyStoreTransaction transaction) {
    final MRGSRequest.BankCheckReceipt bankCheckReceipt = new MRGSRequest.BankCheckReceipt(false);

    String rawPrice = transaction.getPrice3();
    // The price is set only when the transaction carries a non-empty price string, parsed as a
    // double with its currency; for example "4.99" sets 4.99. A non-numeric string throws
    // NumberFormatException.
    if (MRGSStringUtils.isNotEmpty(rawPrice)) {
      bankCheckReceipt.setPrice(Double.parseDouble(rawPrice), transaction.getCurrency3());
    }

    bankCheckReceipt.setProductDescription(product.getDescription())
            .setProductTitle(product.getTitle())
            .setProductSku(product.getSku())
            .setTransactionReceipt(transaction.getPrice2())
            .setTransactionId(transaction.getTransactionId())
            .setDeveloperPayload(transaction.getOrderId())
            .setBilling(getBillingName());

    final MRGSUsers users = MRGSUsers.getInstance();
    // With no current user the id falls back to an empty string, so the receipt is still queued.
    bankCheckReceipt.setUserId(users.getCurrentUserIdOptional().orElse(""));
    bankCheckReceipt.setProductType(product.getType());

    MRGSTransferManager.addToSendingBuffer(bankCheckReceipt);
  }


  /**
   * Retrieve SKU info from the billing account by their ids.
   *
   * @param products list of products
   */
  @Override
  public void queryProducts(@NonNull final Set<? extends MRGSPair<String, String>> products) {
    // Products are fetched only after initialization resolves; see onProductsQueried.
    ensureBillingInitialized(context, (success, error) -> onProductsQueried(products, success, error));
  }

  private void onProductsQueried(Set products, Boolean success, MRGSError error) {
    // After a successful initialization, SkuDetailsCollector2 loads the catalog and
    // SkuQueryCallback reports the loaded and missed ids; on failure the initialization error goes
    // straight to notifyProductsError.
    if (success) {
      new SkuDetailsCollector2(context, products)
              .collect(new SkuQueryCallback(FacebookBillingLibrary.this, products));
    } else {
      notifyProductsError(error);
    }
  }


  /**
   * Restore a user's purchases.
   */
  @Override
  public void restorePurchases() {
    ensureBillingInitialized(context, (success, error) -> onRestoreInitialized(success, error));
  }

  /**
   * The result list is created here and shared with RestoreCallback, which fills it; a failed
   * initialization still ends the restore, with the list empty.
   */
  private void onRestoreInitialized(Boolean success, MRGSError error) {
    final List<GalaxyStoreTransaction> result = new ArrayList<>();
    if (success) {
      new PurchaseCollector(context)
              .collect(new RestoreCallback(FacebookBillingLibrary.this, result));

    } else {
      MRGSLog.d("MRGSBilling restoreTransaction failed, cause: " + error);
      notifyRestoreFinished(result);
    }
  }

  /**
   * Start the purchase flow.
   *
   * @param params purchase parameters.
   */
  @Override
  public void purchase(@NonNull Activity activity,
                       @NonNull final OrderInfo<JsonBillingProduct> params) {
    ensureBillingInitialized(context, (success, error) -> onPurchaseInitialized(params, success, error));
  }

  private void onPurchaseInitialized(final OrderInfo<JsonBillingProduct> params, Boolean success, MRGSError error) {
    final JsonBillingProduct product = params.getProduct();
    // Logs the purchasing metric right before calling the SDK with the product's SKU and developer
    // payload, and the SDK reply goes to handlePurchaseResponse. If initialization failed, the
    // purchase fails with the initialization error and no transaction or validation result.
    if (success) {
      String productId = product.getSku();
      String developerPayload = params.getDeveloperPayload();
      BillingMetrics.logPurchasingEvent();
      FacebookSdkBilling.purchase(context, productId, developerPayload, res -> handlePurchaseResult(params, res));
    } else {
      notifyPurchaseFailed(error, product, null, null);
    }

  }

  private void handlePurchaseResult(OrderInfo<JsonBillingProduct> params, b0_2 response) {
    handlePurchaseResponse(params, response);
  }

  /**
   * Handles a purchase response from the billing library.
   */
  public void handlePurchaseResponse(@NonNull final OrderInfo<JsonBillingProduct> params,
                                     @Nullable b0_2 response) {
    MRGSLog.d("MRGSBilling InAppPurchaseLibrary.purchase: " + response);
    final JsonBillingProduct product = params.getProduct();
    // A missing response fails the purchase with code 0.
    if (response == null) {
      notifyPurchaseFailed(MRGSBillingError.MRGSBillingError(0, "Purchase response is null"), product, null, null);
    } else {
      FacebookRequestError error = response.b();
      if (error != null) {
        int errorCode = error.b();
        if (errorCode == CANCELED_ERROR_CODE) {
          BillingMetrics.logCanceledEvent();
          sendReceipt(product, null);
        } else {
          // Any other error code is wrapped as a Facebook billing error and logged as a failed
          // purchase.
          MRGSError mrgsError = MRGSBillingError.facebook(errorCode, error.c());
          BillingMetrics.logFailedEvent();
          notifyPurchaseFailed(mrgsError, product, null, null);
        }
      } else {
        JSONObject data = response.d();
        // Success needs a data object. When it is present, it is parsed into PurchaseData2,
        // wrapped in a GalaxyStoreTransaction and queued for receipt validation through
        // sendPurchaseReceipt.
        if (data == null) {
          notifyPurchaseFailed(MRGSBillingError.MRGSBillingError(0, "Purchase data is null"), product, null, null);
        } else {
          BillingMetrics.logPurchasedEvent();
          sendPurchaseReceipt(product, PurchaseData2.fromJson(data));
        }
      }
    }
  }

  private void sendPurchaseReceipt(@NonNull final JsonBillingProduct product, @NonNull final PurchaseData2 data) {
    sendReceipt(product, new GalaxyStoreTransaction(data));
  }

  @Override
  @MainThread
  public void consumePurchase(@NonNull final JsonBillingProduct product, @NonNull final GalaxyStoreTransaction transaction, @NonNull final ValidationResultV2 result) {
    // Subscriptions skip the SDK consume call and finish at once; other purchases are consumed off
    // the main thread by consumePurchaseAsync.
    if (transaction.isSubscription()) {
      finishConsume(product, transaction, result);
    } else {
      MRGSThreadUtil.invokeInBackground(() -> consumePurchaseAsync(transaction, product, result));
    }
  }

  private void consumePurchaseAsync(final GalaxyStoreTransaction transaction, final JsonBillingProduct product, final ValidationResultV2 result) {
    // Consumes by the transaction's purchase token, and the SDK reply goes to onConsumeResponse.
    FacebookSdkBilling.consumePurchase(context, transaction.getPurchaseToken2(), response -> onConsumeResponse(product, transaction, result, response));
  }

  private void onConsumeResponse(JsonBillingProduct product, GalaxyStoreTransaction transaction, ValidationResultV2 result, b0_2 response) {
    MRGSError error = null;
    // A null response and a response with an error both log the consuming-failed metric and report
    // through notifyPurchaseFailed with the transaction and validation result attached; only an
    // error-free response reaches finishConsume.
    if (response != null) {
      FacebookRequestError errorResponse = response.b();
      if (errorResponse != null) {
        int code = errorResponse.b();
        error = MRGSBillingError.facebook(code, errorResponse.c());
        BillingMetrics.logConsumingFailedEvent();
        notifyPurchaseFailed(error, product, transaction, result);
      } else {
        finishConsume(product, transaction, result);
      }
    } else {
      error = MRGSBillingError.MRGSBillingError(0,
              "InAppPurchaseLibrary.consumePurchase, failed: response is null");
      BillingMetrics.logConsumingFailedEvent();
      notifyPurchaseFailed(error, product, transaction, result);
    }
  }

  @NonNull
  @Override
  public HttpRequest buildRequest(@NonNull JsonBillingProduct product, @NonNull GalaxyStoreTransaction transaction) throws Exception {
    return null;
  }
}
