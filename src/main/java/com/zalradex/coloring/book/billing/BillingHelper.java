/*
 * Wraps InAppBillingService for three jobs (setup, a query of owned purchases, and one purchase),
 * and each job reports to its listener through a Handler on the main looper. startSetup must
 * succeed first, because startAsync refuses to run until setupDone is set. startAsync records the
 * single running job in asyncOperation. The inventory runnable or handleActivityResult clears it
 * again. A purchase keeps its request code and listener in fields until handleActivityResult
 * matches them and reports exactly once. dispose drops the service and any pending purchase
 * listener.
 */
package com.zalradex.coloring.book.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3) for one screen. Answers come back on
 * the main thread, after the call that asked for them; one asynchronous operation runs at a time.
 */
public class BillingHelper {
  private static final String TAG = "BillingHelper";
  private static final int API_VERSION = 3;
  private static final String ITEM_TYPE_INAPP = "inapp";

  public interface SetupListener {
    void onSetupFinished(BillingResult result);
  }

  public interface InventoryListener {
    void onQueryFinished(BillingResult result, Inventory inv);
  }

  public interface PurchaseListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
  }

  public static class AsyncOperationException extends Exception {
    public AsyncOperationException(String message) {
      super(message);
    }
  }

  private final Context context;
  /**
   * Posting to the main looper queues each listener call, so it runs on the main thread only after
   * the requesting method has returned, even when that method was itself called on the main
   * thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private InAppBillingService service;
  private boolean debugLogging = false;
  private boolean setupDone = false;
  /**
   * Names the running job, or is null when none is running; the name is only used in messages and
   * logs.
   */
  private String asyncOperation;
  private int purchaseRequestCode;
  /**
   * Non-null only between launchPurchaseFlow and the matching handleActivityResult, so it doubles
   * as the "purchase pending" flag.
   */
  private PurchaseListener purchaseListener;

  /**
   * publicKey is the app's Play licence key, which would check the signatures of the store's
   * answers; the stand-in store signs nothing, so it is not used.
   */
  public BillingHelper(Context context, String publicKey) {
    // The application context is kept rather than the caller's context, so the helper does not
    // hold on to a screen.
    this.context = context.getApplicationContext();
  }

  public void enableDebugLogging(boolean enable) {
    debugLogging = enable;
  }

  private void logDebug(String msg) {
    if (debugLogging) {
      Log.d(TAG, msg);
    }
  }

  public void startSetup(final SetupListener listener) {
    logDebug("Starting setup.");
    service = InAppBillingService.bind(context);
    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
    // setupDone is true only for RESULT_OK; any other code still reaches the listener, as a failed
    // BillingResult.
    setupDone = response == InAppBillingService.RESULT_OK;
    final BillingResult result = new BillingResult(response,
        setupDone ? "Setup successful." : "In-app billing not supported.");
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onSetupFinished(result);
      }
    });
  }

  public boolean isSetupDone() {
    return setupDone;
  }

  private void startAsync(String operation) throws AsyncOperationException {
    if (!setupDone) {
      // An unchecked exception marks calling before a successful setup as a programming error; a
      // busy helper instead throws the checked AsyncOperationException.
      throw new IllegalStateException("Billing helper is not set up: " + operation);
    }
    if (asyncOperation != null) {
      throw new AsyncOperationException("Can't start " + operation + " while " + asyncOperation + " is in progress.");
    }
    asyncOperation = operation;
    logDebug("Starting " + operation + ".");
  }

  public void queryInventoryAsync(final InventoryListener listener) throws AsyncOperationException {
    startAsync("inventory query");
    Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
    int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
    BillingResult result = new BillingResult(response, "Inventory query.");
    Inventory inventory = new Inventory();
    ArrayList<String> dataList = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
    try {
      // Testing isSuccess in the loop condition means a failed response adds nothing to the
      // inventory.
      for (int i = 0; result.isSuccess() && i < dataList.size(); i++) {
        inventory.addPurchase(new Purchase(dataList.get(i)));
      }
    } catch (JSONException e) {
      // A single unreadable entry turns the whole query into RESULT_ERROR, and the partly filled
      // inventory is discarded.
      result = new BillingResult(InAppBillingService.RESULT_ERROR, "Bad purchase data in inventory.");
    }
    final BillingResult answer = result;
    // inv is null whenever the result failed, so listeners must check the result before using it.
    final Inventory inv = result.isSuccess() ? inventory : null;
    handler.post(new Runnable() {
      @Override
      public void run() {
        // The job is cleared before the listener runs, so the listener can start another job right
        // away.
        asyncOperation = null;
        listener.onQueryFinished(answer, inv);
      }
    });
  }

  /**
   * Asks the store to buy sku. The store's answer comes back as an activity result for
   * requestCode, which handleActivityResult turns into the listener's call.
   */
  public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
      PurchaseListener listener) throws AsyncOperationException {
    startAsync("purchase of " + sku);
    purchaseRequestCode = requestCode;
    purchaseListener = listener;
    // buy returns the store's answer as an Intent, which is replayed to handleActivityResult with
    // RESULT_OK on the main thread rather than coming from a started activity.
    final Intent data = service.buy(API_VERSION, activity.getPackageName(), sku, ITEM_TYPE_INAPP, "");
    handler.post(new Runnable() {
      @Override
      public void run() {
        handleActivityResult(requestCode, Activity.RESULT_OK, data);
      }
    });
  }

  /**
   * True when the result is the store's answer to the running purchase; that purchase's listener
   * then hears how it ended.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Returns false for another request code or when no purchase is pending; a second delivery of
    // the same code after the first was handled is therefore ignored.
    if (requestCode != purchaseRequestCode || purchaseListener == null) {
      return false;
    }
    PurchaseListener listener = purchaseListener;
    purchaseListener = null;
    // Clearing the listener and the job before reporting makes each purchase report once and
    // leaves the helper free for the listener's next call.
    asyncOperation = null;

    // Both a missing Intent and a missing response code extra count as RESULT_ERROR.
    int response = data == null ? InAppBillingService.RESULT_ERROR
        : data.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_ERROR);
    if (resultCode != Activity.RESULT_OK) {
      // Code 1 is the one BillingResult names "User canceled".
      listener.onPurchaseFinished(new BillingResult(1, "Purchase canceled."), null);
    } else if (response != InAppBillingService.RESULT_OK) {
      listener.onPurchaseFinished(new BillingResult(response, "Purchase not paid."), null);
    } else {
      try {
        Purchase purchase = new Purchase(data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA));
        logDebug("Purchased " + purchase.getSku() + ".");
        listener.onPurchaseFinished(new BillingResult(response, "Purchase successful."), purchase);
      } catch (JSONException | NullPointerException e) {
        listener.onPurchaseFinished(
            new BillingResult(InAppBillingService.RESULT_ERROR, "Bad purchase data."), null);
      }
    }
    return true;
  }

  public void dispose() {
    logDebug("Disposing.");
    setupDone = false;
    // After dispose, startAsync throws IllegalStateException until startSetup runs again.
    service = null;
    purchaseListener = null;
  }
}
