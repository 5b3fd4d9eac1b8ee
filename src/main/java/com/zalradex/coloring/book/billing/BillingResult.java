/*
 * Pairs a store response code with a message, treats only code 0 as success, and names the code
 * when printed.
 */
package com.zalradex.coloring.book.billing;

/**
 * The answer of a billing operation: the store's response code and a message.
 */
public class BillingResult {
  /**
   * The index is the response code: for example, 7 gives "Item already owned".
   */
  private static final String[] RESPONSES = {"OK", "User canceled", "Unknown", "Billing unavailable",
      "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};

  private final int response;
  private final String message;

  public BillingResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public boolean isSuccess() {
    return response == 0;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  @Override
  public String toString() {
    // A code outside 0 to 8, such as -1 or 9, prints as "Unknown" instead of indexing past the
    // array.
    String name = response >= 0 && response < RESPONSES.length ? RESPONSES[response] : "Unknown";
    return message + " (response " + response + ": " + name + ")";
  }
}
