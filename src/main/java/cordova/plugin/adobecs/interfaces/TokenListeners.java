/*
 * Extends that success callback with an error method taking its own type.
 */
package cordova.plugin.adobecs.interfaces;

public interface TokenListeners<TSuccess, TError> extends OnFinishedListener<TSuccess> {
    void error(TError e);
}
