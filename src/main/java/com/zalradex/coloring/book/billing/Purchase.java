/*
 * Parses one purchase's JSON string into its sku and developer payload when constructed.
 */
package com.zalradex.coloring.book.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the store's purchase data JSON.
 */
public class Purchase {
  private final String sku;
  private final String developerPayload;

  public Purchase(String purchaseData) throws JSONException {
    JSONObject json = new JSONObject(purchaseData);
    // productId is required; getString throws JSONException when it is missing.
    this.sku = json.getString("productId");
    // optString yields an empty string when the payload is absent, rather than throwing.
    this.developerPayload = json.optString("developerPayload");
  }

  public String getSku() {
    return sku;
  }

  public String getDeveloperPayload() {
    return developerPayload;
  }
}
