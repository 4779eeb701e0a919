package http.codec;

import async.ByteParser;

import java.nio.ByteOrder;

class ExtraLengthReader implements ByteParser.Callback<byte[]> {
    final GzipHeaderReader header;

    ExtraLengthReader(GzipHeaderReader header) {
        this.header = header;
    }

    @Override
    public void onParsed(byte[] lenarr) {
        if (header.hasHeaderCrc) {
            header.filter.crc.update(lenarr, 0, 2);
        }
        // Unsigned two-byte length: masking with 0xFFFF keeps FF FF as 65535 rather than -1.
        int len = GzipInputFilter.readShort(lenarr, 0, ByteOrder.LITTLE_ENDIAN) & 0xFFFF;
        header.parser.readBytes(len, new ExtraFieldSkipper(this));
    }
}
