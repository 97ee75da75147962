/*
 * Declares a single-method callback that receives a typed success result.
 */
package cordova.plugin.adobecs.interfaces;

public interface OnFinishedListener<TSuccess> {
    void success(TSuccess o);
}
