/*
 * Declares a dispatch call keyed by backend name that takes a SuccessCallback and an
 * AdBannerController and returns an untyped result.
 */
package transport.api;

import callbacks.SuccessCallback;

import ads.AdBannerController;

public interface BackendDispatcher {

    Object dispatch(String backendName, SuccessCallback aVoid, AdBannerController callback);

}
