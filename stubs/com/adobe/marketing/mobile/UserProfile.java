/* Stand-in for the Adobe Experience Platform Mobile SDK (not served): the UserProfile extension. */
package com.adobe.marketing.mobile;

public final class UserProfile {
    private UserProfile() {
    }

    public static void registerExtension() {
        MobileCore.registerExtension("UserProfile");
    }
}
