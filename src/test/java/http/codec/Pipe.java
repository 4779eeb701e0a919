/*
 * Stands in for both ends of an async connection in the codec tests. As a DataEmitterBase, push()
 * hands bytes to the data callback that is set, and end() calls the end callback with null for a
 * clean end. As a DataSink, written buffers are appended to out. It never pauses or closes and
 * returns no server. The writable and closed callbacks are only stored.
 */
package http.codec;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitterBase;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.WritableCallback;

import java.io.ByteArrayOutputStream;

/** Test end of a connection: push(bytes) emits them, end() ends the stream; what is written lands in out. */
public class Pipe extends DataEmitterBase implements DataSink {
    public final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private WritableCallback writable;
    private CompletedCallback closed;

    /**
     * Bytes go straight to the current data callback, so a filter attached beforehand decodes them
     * during this call.
     */
    public void push(byte[] bytes) { Util.emitAllData(this, new ByteBufferList(bytes)); }
    /**
     * A null argument reports a clean end.
     */
    public void end() { getEndCallback().onCompleted(null); }
    /**
     * ChunkedEncoder tests read filter output directly, so out is only needed for writes made to
     * this sink.
     */
    public void write(ByteBufferList bb) { out.writeBytes(bb.getAllByteArray()); }
    public void setWriteableCallback(WritableCallback handler) { writable = handler; }
    public WritableCallback getWriteableCallback() { return writable; }
    public boolean isOpen() { return true; }
    public void setClosedCallback(CompletedCallback handler) { closed = handler; }
    public CompletedCallback getClosedCallback() { return closed; }
    public boolean isChunked() { return false; }
    public void pause() { }
    public void resume() { }
    public void close() { }
    public boolean isPaused() { return false; }
    public AsyncServer getServer() { return null; }
}
