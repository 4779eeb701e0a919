package callback;

import com.koushikdutta.async.AsyncSocket;

/**
 * Reports a failure together with the AsyncSocket it occurred on.
 */
public interface ErrorCallback {
    void onError(Exception e, AsyncSocket connection);
}
