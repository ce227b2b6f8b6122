/*
 * Marker subtype of BackendDispatcher that adds no methods of its own.
 */
package transport.api;

public interface ServiceBackendDispatcher extends BackendDispatcher {

}
