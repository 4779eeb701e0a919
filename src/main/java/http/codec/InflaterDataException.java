/*
 * Wraps a failure reported while the inflater still held unread input.
 */
package http.codec;

public class InflaterDataException extends Exception {
    public InflaterDataException(String message, Exception e) {
        super(message, e);
    }
}
