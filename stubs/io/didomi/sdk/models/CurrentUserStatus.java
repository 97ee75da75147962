/* Stand-in for the Didomi consent SDK (not served): the user's consent per purpose and vendor. */
package io.didomi.sdk.models;

import java.util.Map;

/**
 * Keeps the purpose and vendor maps passed in and returns them as given; each status holds one
 * enabled flag.
 */
public class CurrentUserStatus {
    private final Map<String, PurposeStatus> purposes;
    private final Map<String, VendorStatus> vendors;

    public CurrentUserStatus(Map<String, PurposeStatus> purposes, Map<String, VendorStatus> vendors) {
        this.purposes = purposes;
        this.vendors = vendors;
    }

    public Map<String, PurposeStatus> getPurposes() {
        return purposes;
    }

    public Map<String, VendorStatus> getVendors() {
        return vendors;
    }

    public static class PurposeStatus {
        private final boolean enabled;

        public PurposeStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    public static class VendorStatus {
        private final boolean enabled;

        public VendorStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
