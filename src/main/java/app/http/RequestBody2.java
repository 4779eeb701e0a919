package app.http;

import callback.ExceptionListener;
import app.http.io.RequestSink;
import app.http.model.HttpRequest;

public interface RequestBody2<T> {

    void writeTo(HttpRequest request, RequestSink writer, ExceptionListener listener);

    String getContentType();

    /**
     * Byte count of the body. FormRequestBody returns exactly the bytes it writes.
     */
    int length();
}
