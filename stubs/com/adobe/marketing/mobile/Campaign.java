/* Stand-in for the Adobe Experience Platform Mobile SDK (not served): the Campaign extension. */
package com.adobe.marketing.mobile;

public final class Campaign {
    private Campaign() {
    }

    public static void registerExtension() {
        MobileCore.registerExtension("Campaign");
    }
}
