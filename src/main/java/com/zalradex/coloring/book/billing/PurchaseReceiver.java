package com.zalradex.coloring.book.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears that the purchases changed and has the inventory queried again.
 */
public class PurchaseReceiver extends BroadcastReceiver {

  public interface BillingCallback {
    void queryInventory();
  }

  private final BillingCallback callback;

  public PurchaseReceiver(BillingCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    callback.queryInventory();
  }
}
