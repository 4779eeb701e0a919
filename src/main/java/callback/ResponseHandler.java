package callback;

import network.ResponseBuffer;
import network.ResponseSource;

public interface ResponseHandler {
    void handle(ResponseSource response, ResponseBuffer connection);

    /**
     * Default handling only releases the buffer and never reads the response source.
     */
    class DefaultResponseHandler implements ResponseHandler {
        @Override
        public void handle(ResponseSource response, ResponseBuffer connection) {
            connection.release();
        }
    }
}
