/*
 * Decompresses each incoming batch with one Inflater kept across calls, so a deflate stream may
 * span many batches, and emits the output downstream. onDataAvailable feeds each buffer to the
 * inflater and gathers output into growing buffers; any exception goes to report, which ends the
 * inflater and wraps the error in InflaterDataException when input was still waiting.
 */
package http.codec;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.FilteredDataEmitter;
import com.koushikdutta.async.Util;

import java.nio.ByteBuffer;
import java.util.zip.Inflater;

/**
 * An emitter that decompresses data using an inflator.
 */
public class InflaterFilter extends FilteredDataEmitter {
    private Inflater inflater;

    public InflaterFilter() {
        this(new Inflater());
    }


    public InflaterFilter(Inflater inflater) {
        this.inflater = inflater;
    }

    @Override
    protected void report(Exception e) {
        // an ended Inflater can no longer report its remaining input
        boolean dataRemaining = e != null && inflater.getRemaining() > 0;
        inflater.end();
        if (dataRemaining) {
            e = new InflaterDataException("data still remaining in inflater", e);
        }
        super.report(e);
    }

    ByteBufferList output = new ByteBufferList();

    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
        try {
            // Output starts at twice the input size, and each filled buffer is queued while the
            // next doubles, e.g. 100 input bytes give buffers of 200, 400, then 800.
            ByteBuffer bytes = ByteBufferList.obtain(2 * bb.remaining());
            while (bb.size() > 0) {
                ByteBuffer b = bb.remove();
                if (b.hasRemaining()) {
                    inflater.setInput(b.array(), b.arrayOffset() + b.position(), b.remaining());
                    do {
                        int read = inflater.inflate(bytes.array(), bytes.arrayOffset() + bytes.position(), bytes.remaining());
                        bytes.position(bytes.position() + read);
                        if (!bytes.hasRemaining()) {
                            bytes.flip();
                            output.add(bytes);
                            bytes = ByteBufferList.obtain(bytes.capacity() * 2);
                        }

                        // Leaves once this buffer's input is used up; the loop condition also
                        // stops it when the deflate stream ends.
                        if (inflater.needsInput()) {
                            break;
                        }
                    }
                    while (!inflater.finished());
                }

                // Input buffers go back to the pool whether or not they held data.
                ByteBufferList.reclaim(b);
            }

            // The last, partly filled buffer is flipped and emitted too, even when nothing was
            // written to it.
            bytes.flip();
            output.add(bytes);
            Util.emitAllData(this, output);
        }
        catch (Exception ex) {
            report(ex);
        }
    }
}
