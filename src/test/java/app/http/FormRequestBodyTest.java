/*
 * Checks FormRequestBody on four pairs, one with a null value: the written bytes are the UTF-8
 * form encoding without that pair, length() matches them, and writeTo's callback gets null.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.koushikdutta.async.http.Multimap;

import org.junit.Test;

import http.codec.Pipe;

public class FormRequestBodyTest {
    @Test
    public void writesUrlEncodedUtf8AndSkipsNullValues() {
        Multimap params = new Multimap();
        params.add("a", "1");
        params.add("b", null);
        params.add("c", "x y");
        params.add("d", "é&");
        FormRequestBody body = new FormRequestBody(params);
        // 21 is the length of "a=1&c=x+y&d=%C3%A9%26": 3 + 1 + 5 + 1 + 11.
        assertEquals(21, body.length());
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", body.getContentType());

        Pipe sink = new Pipe();
        // Seeded with a non-null error, so assertNull proves the callback ran.
        Exception[] done = {new Exception("not done")};
        body.writeTo(null, sink, e -> done[0] = e);
        assertEquals("a=1&c=x+y&d=%C3%A9%26", sink.out.toString());
        assertNull(done[0]);
        assertEquals(0, new FormRequestBody(new Multimap()).length());
    }
}
