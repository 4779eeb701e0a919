package callback;

import network.Connection;

/**
 * Reports a failure together with the Connection it occurred on.
 */
public interface ErrorCallback {
    void onError(Exception e, Connection connection);
}
