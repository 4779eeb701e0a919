package http.codec;

import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

import java.nio.ByteBuffer;

/**
 * Takes a zero-terminated header field and adds its bytes to the CRC when needed. The list is
 * recycled in either case before the next field (comment) or the header CRC step.
 */
class CrcDataSink implements DataCallback {
    final GzipHeaderReader header;

    CrcDataSink(GzipHeaderReader header) {
        this.header = header;
    }

    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
        if (header.hasHeaderCrc) {
            while (bb.size() > 0) {
                ByteBuffer bytes = bb.remove();
                header.filter.crc.update(bytes.array(), bytes.arrayOffset() + bytes.position(), bytes.remaining());
                ByteBufferList.reclaim(bytes);
            }
            // the zero terminator, which until() leaves out, counts too
            header.filter.crc.update(0);
        }
        bb.recycle();
        header.skipNameAndComment();
    }
}
