/*
 * Adds a success callback carrying an AsyncSocket to the failure callback.
 */
package callback;

import com.koushikdutta.async.AsyncSocket;

public interface ResultListener extends ExceptionListener {
    void onLoaded(AsyncSocket result);
}
