/* Stand-in for the Google Pay API (not served): the options of the pay button. */
package com.google.android.gms.wallet.button;

public class ButtonOptions {
    final String allowedPaymentMethods;

    private ButtonOptions(String allowedPaymentMethods) {
        this.allowedPaymentMethods = allowedPaymentMethods;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Keeps only the allowed payment methods; the library's builder also takes a button type and
     * theme.
     */
    public static class Builder {
        private String allowedPaymentMethods;

        public Builder setAllowedPaymentMethods(String allowedPaymentMethods) {
            this.allowedPaymentMethods = allowedPaymentMethods;
            return this;
        }

        public ButtonOptions build() {
            return new ButtonOptions(allowedPaymentMethods);
        }
    }
}
