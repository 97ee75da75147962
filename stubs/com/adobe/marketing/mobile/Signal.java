/* Stand-in for the Adobe Experience Platform Mobile SDK (not served): the Signal extension. */
package com.adobe.marketing.mobile;

public final class Signal {
    private Signal() {
    }

    public static void registerExtension() {
        MobileCore.registerExtension("Signal");
    }
}
