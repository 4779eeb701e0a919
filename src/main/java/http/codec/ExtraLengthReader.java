/*
 * Reads the two-byte little-endian extra-field length, masks it to an unsigned value so bytes FF
 * FF give 65535 rather than -1, and asks the parser for that many bytes for ExtraFieldSkipper.
 */
package http.codec;

import com.koushikdutta.async.PushParser;

import java.nio.ByteOrder;

class ExtraLengthReader implements PushParser.ParseCallback<byte[]> {
    final GzipHeaderReader header;

    ExtraLengthReader(GzipHeaderReader header) {
        this.header = header;
    }

    @Override
    public void parsed(byte[] lenarr) {
        if (header.hasHeaderCrc) {
            header.filter.crc.update(lenarr, 0, 2);
        }
        int len = GzipInputFilter.readShort(lenarr, 0, ByteOrder.LITTLE_ENDIAN) & 0xFFFF;
        header.parser.readByteArray(len, new ExtraFieldSkipper(this));
    }
}
