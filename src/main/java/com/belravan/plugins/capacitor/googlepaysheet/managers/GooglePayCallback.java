/*
 * Receives the asynchronous answer to whether Google Pay can be used.
 */
package com.belravan.plugins.capacitor.googlepaysheet.managers;

public interface GooglePayCallback {
    void onResult(boolean canUseGooglePay);
}
