/*
 * Checks the two-byte header CRC against the low 16 bits of the running CRC32 over the header. On
 * a match it resets the CRC, clears headerPending and hands the emitter back to GzipInputFilter
 * for the body; on a mismatch it reports an error and discards all further data.
 */
package http.codec;

import com.koushikdutta.async.PushParser;
import com.koushikdutta.async.callback.DataCallback;

import java.io.IOException;
import java.nio.ByteOrder;

class CrcTrailerReader implements PushParser.ParseCallback<byte[]> {
    final GzipHeaderReader header;

    CrcTrailerReader(GzipHeaderReader header) {
        this.header = header;
    }

    @Override
    public void parsed(byte[] crcBytes) {
        short crc = GzipInputFilter.readShort(crcBytes, 0, ByteOrder.LITTLE_ENDIAN);
        short actual = (short)header.filter.crc.getValue();
        if (actual != crc) {
            header.filter.report(new IOException("CRC mismatch"));
            header.emitter.setDataCallback(new DataCallback.NullDataCallback());
            return;
        }

        header.filter.crc.reset();
        header.filter.headerPending = false;
        header.filter.setDataEmitter(header.emitter);
    }
}
