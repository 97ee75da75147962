/* Stand-in for the Adobe Experience Platform Mobile SDK (not served): the Identity extension. */
package com.adobe.marketing.mobile;

public final class Identity {
    private Identity() {
    }

    public static void registerExtension() {
        MobileCore.registerExtension("Identity");
    }
}
