package callback;

import network.Connection;

/**
 * Success delivers a Connection; failures arrive through the inherited onFailure.
 */
public interface ResultListener extends ExceptionListener {
    void onLoaded(Connection result);
}
