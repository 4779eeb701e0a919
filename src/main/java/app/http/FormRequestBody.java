/*
 * Encodes a Multimap of parameters as an application/x-www-form-urlencoded body. Both length and
 * writeTo encode lazily on first use and then reuse the cached bytes, so the map is read once and
 * later changes to it are not reflected. Pairs with a null value are dropped. Names and values are
 * URL-encoded as UTF-8 and joined with = and &.
 */
package app.http;

import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FormRequestBody implements RequestBody2<Multimap> {
    
    private byte[] encodeForm;
    
    private Multimap params;
    
    public FormRequestBody(Multimap params) {
        this.params = params;
    }
    
    private void encode() {
        StringBuilder content = new StringBuilder();
        try {
            // Only pairs actually written clear this flag, so skipped pairs never leave a stray
            // separator. For example, a = "1", b = null, c = "x y" gives "a=1&c=x+y".
            boolean firstParam = true;
            for(NameValuePair item: params) {
                if (item.getValue() == null) {
                    continue;
                }
                if (!firstParam) {
                    content.append('&');
                }
                content.append(URLEncoder.encode(item.getName(), "UTF-8"));
                content.append('=');
                content.append(URLEncoder.encode(item.getValue(), "UTF-8"));
                firstParam = false;
            }
            this.encodeForm = content.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch is treated as
            // unreachable.
            throw new AssertionError(e);
        }
    }
    
    @Override
    public void writeTo(AsyncHttpRequest request, DataSink writer, CompletedCallback listener) {
        // Encodes lazily, so a body whose length was already queried is not encoded twice.
        if (encodeForm == null) {
            encode();
        }
        Util.writeAll(writer, encodeForm, listener);
    }
    
    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }
    
    @Override
    public int length() {
        // The byte length is taken after UTF-8 encoding, so it counts bytes rather than
        // characters.
        if (encodeForm == null) {
            encode();
        }
        return encodeForm.length;
    }
    
}
