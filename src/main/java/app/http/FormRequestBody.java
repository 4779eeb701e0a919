package app.http;

import callback.ExceptionListener;
import app.http.io.RequestBodyWriter;
import app.http.io.RequestSink;
import app.http.model.FormParam;
import app.http.model.FormParams;
import app.http.model.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes params once, on first use, and reuses the bytes for both length() and writeTo(), so the
 * two always agree. Changes to params after that are not picked up.
 */
public class FormRequestBody implements RequestBody2<FormParams> {
    
    private byte[] encodeForm;
    
    private FormParams params;
    
    public FormRequestBody(FormParams params) {
        this.params = params;
    }
    
    /**
     * Params with a null value are skipped and leave no extra '&'. For example a=1, b=null, c="x
     * y" encodes to "a=1&c=x+y", and no params give an empty body of length 0.
     */
    private void encode() {
        StringBuilder content = new StringBuilder();
        try {
            boolean firstParam = true;
            for(FormParam item: params) {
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
            // Every Java platform must support UTF-8, so this is not reached in practice.
            throw new AssertionError(e);
        }
    }
    
    @Override
    public void writeTo(HttpRequest request, RequestSink writer, ExceptionListener listener) {
        if (encodeForm == null) {
            encode();
        }
        RequestBodyWriter.write(writer, encodeForm, listener);
    }
    
    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }
    
    @Override
    public int length() {
        if (encodeForm == null) {
            encode();
        }
        return encodeForm.length;
    }
    
}
