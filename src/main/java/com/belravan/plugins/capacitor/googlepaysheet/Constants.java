/*
 * Fixed Google Pay request settings: merchant display name, currency and country codes, accepted
 * card networks and authentication methods, gateway identifiers and the payments environment
 * number.
 */
package com.belravan.plugins.capacitor.googlepaysheet;

import java.util.Arrays;
import java.util.List;

public class Constants {
    public static final String MERCHANT_NAME = "Example Merchant";
    public static final String CURRENCY_CODE = "EUR";
    public static final String COUNTRY_CODE = "IT";
    /**
     * Arrays.asList gives fixed-size lists, so add or remove on these throws
     * UnsupportedOperationException.
     */
    public static final List<String> SUPPORTED_NETWORKS = Arrays.asList("MASTERCARD", "VISA");
    public static final List<String> SUPPORTED_METHODS = Arrays.asList("CRYPTOGRAM_3DS");
    public static final String PAYMENT_GATEWAY_MERCHANT_UUID = "YOUR_GATEWAY_MERCHANT_ID";
    public static final String PAYMENT_GATEWAY_MERCHANT_ID = "YOUR_GOOGLE_PAY_MERCHANT_ID";
    public static final String PAYMENT_GATEWAY_TOKENIZATION_NAME = "nexigtw";
    public static final int PAYMENTS_ENVIRONMENT = 1;
}
