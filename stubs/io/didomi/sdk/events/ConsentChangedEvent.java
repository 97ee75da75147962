/* Stand-in for the Didomi consent SDK (not served): the user changed their consent. */
package io.didomi.sdk.events;

public class ConsentChangedEvent {
}
