/*
 * Parses the fixed ten-byte gzip header and then drives the optional parts in order: extra field,
 * name, comment, header CRC. parsed checks the magic number and keeps the flag byte, then queues
 * the extra-length read or calls skipNameAndComment; each helper that finishes a part calls back
 * here to schedule the next. The flags and hasHeaderCrc fields are shared with those helpers, and
 * when flagged, the header CRC takes in every byte read on the way.
 */
package http.codec;

import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.PushParser;
import com.koushikdutta.async.DataEmitter;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Locale;

class GzipHeaderReader implements PushParser.ParseCallback<byte[]> {
    final GzipInputFilter filter;
    final DataEmitter emitter;
    final PushParser parser;

    GzipHeaderReader(GzipInputFilter filter, DataEmitter emitter, PushParser parser) {
        this.filter = filter;
        this.emitter = emitter;
        this.parser = parser;
    }

    boolean hasHeaderCrc;

    /**
     * With a header CRC, its two bytes go to CrcTrailerReader; otherwise the compressed body
     * starts at once.
     */
    final void readHeaderCrc() {
        if (hasHeaderCrc) {
            parser.readByteArray(2, new CrcTrailerReader(this));
            return;
        }

        filter.headerPending = false;
        filter.setDataEmitter(emitter);
    }

    final void skipNameAndComment() {
        final PushParser detector = parser;
        final CrcDataSink sink = new CrcDataSink(this);
        // Flag 0x8 marks a name and 0x10 a comment; each is zero-terminated. A flag is cleared once
        // its field is queued, so the next call moves on to the comment or the header CRC.
        if ((flags & 0x8) != 0) {
            flags &= ~0x8;
            detector.until((byte)0, sink);
            return;
        }

        if ((flags & 0x10) != 0) {
            flags &= ~0x10;
            detector.until((byte)0, sink);
            return;
        }

        readHeaderCrc();
    }

    int flags;

    @Override
    public void parsed(byte[] header) {
        short magic = GzipInputFilter.readShort(header, 0, ByteOrder.LITTLE_ENDIAN);
        // The first bytes 1F 8B read little-endian give 0x8B1F; any other value is reported and
        // all later data is discarded.
        if (magic != (short)0x8B1F) {
            filter.report(new IOException(String.format(Locale.ENGLISH, "unknown format (magic number %x)", magic)));
            emitter.setDataCallback(new DataCallback.NullDataCallback());
            return;
        }

        // The flag byte is sign-extended into the int, which leaves the tested bits 0x2 through
        // 0x10 unchanged.
        flags = header[3];

        hasHeaderCrc = (flags & 0x2) != 0;
        if (hasHeaderCrc)
            filter.crc.update(header, 0, header.length);

        if ((flags & 0x4) != 0) {
            parser.readByteArray(2, new ExtraLengthReader(this));
            return;
        }

        skipNameAndComment();
    }
}
