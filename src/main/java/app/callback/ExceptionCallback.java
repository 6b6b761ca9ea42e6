package app.callback;

/**
 * Told when a background job fails.
 */
public interface ExceptionCallback {
    /**
     * BaseController turns every call into onConnectionError.
     */
    void onError(Exception e);
}
