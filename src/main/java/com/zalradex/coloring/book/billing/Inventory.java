/*
 * Keeps owned purchases in a HashMap keyed by sku, so a lookup by sku tells whether an item is
 * owned.
 */
package com.zalradex.coloring.book.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by sku.
 */
public class Inventory {
  private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

  public boolean hasPurchase(String sku) {
    return purchases.containsKey(sku);
  }

  public void addPurchase(Purchase purchase) {
    // A second purchase with the same sku replaces the first.
    purchases.put(purchase.getSku(), purchase);
  }
}
