/*
 * Defines a request body that reports its content type and byte length and writes itself to a
 * DataSink, signalling completion through the callback.
 */
package app.http;

import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpRequest;

public interface RequestBody2<T> {

    void writeTo(AsyncHttpRequest request, DataSink writer, CompletedCallback listener);

    String getContentType();

    int length();
}
