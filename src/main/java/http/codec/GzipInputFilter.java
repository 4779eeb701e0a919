/*
 * Decompresses gzip data by parsing its header with a PushParser before any bytes reach the
 * inherited inflater, which is built in nowrap mode and so expects raw deflate data. While
 * headerPending is true, incoming data starts header parsing; GzipHeaderReader and its helpers
 * clear the flag and reattach this filter once the header is done.
 */
package http.codec;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.PushParser;

import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

/**
 * Inflater that strips the Gzip header.
 */
public class GzipInputFilter extends InflaterFilter {
    public GzipInputFilter() {
        super(new Inflater(true));
    }

    boolean headerPending = true;
    protected CRC32 crc = new CRC32();

    /**
     * The low byte is masked so its sign bit cannot spread into the high byte; e.g. 1F 8B
     * little-endian gives 0x8B1F.
     */
    static short readShort(byte[] header, int offset, ByteOrder order) {
        if (order == ByteOrder.BIG_ENDIAN) {
            return (short)((header[offset] << 8) | (header[offset + 1] & 0xFF));
        }
        else {
            return (short)((header[offset + 1] << 8) | (header[offset] & 0xFF));
        }
    }

    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
        if (headerPending) {
            final PushParser r = new PushParser(emitter);
            r.readByteArray(10, new GzipHeaderReader(this, emitter, r));
        }
        else {
            super.onDataAvailable(emitter, bb);
        }
    }
}
