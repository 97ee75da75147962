/* Stand-in for the Adobe Experience Platform Mobile SDK (not served): the Lifecycle extension. */
package com.adobe.marketing.mobile;

public final class Lifecycle {
    private Lifecycle() {
    }

    public static void registerExtension() {
        MobileCore.registerExtension("Lifecycle");
    }
}
