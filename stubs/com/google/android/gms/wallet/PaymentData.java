/* Stand-in for the Google Pay API (not served): a PaymentData held as its JSON. */
package com.google.android.gms.wallet;

public class PaymentData {
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
