/* Stand-in for the Didomi consent SDK (not served): listener of the SDK's events. */
package io.didomi.sdk.events;

public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {
    }
}
