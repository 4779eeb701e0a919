/*
 * Receives response data together with a ByteBufferList; the default implementation only recycles
 * that buffer list.
 */
package callback;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

public interface ResponseHandler {
    void handle(DataEmitter response, ByteBufferList connection);

    class DefaultResponseHandler implements ResponseHandler {
        @Override
        public void handle(DataEmitter response, ByteBufferList connection) {
            // The data is discarded unread; recycling hands the buffers back to ByteBufferList's
            // pool.
            connection.recycle();
        }
    }
}
