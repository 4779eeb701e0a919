package http.codec;

import async.ByteParser;

/**
 * Consumes the extra field, adding it to the header CRC when one is present, then moves on to the
 * name and comment.
 */
class ExtraFieldSkipper implements ByteParser.Callback<byte[]> {
    final ExtraLengthReader reader;

    ExtraFieldSkipper(ExtraLengthReader reader) {
        this.reader = reader;
    }

    @Override
    public void onParsed(byte[] extra) {
        GzipHeaderReader header = reader.header;
        if (header.hasHeaderCrc) {
            header.filter.crc.update(extra, 0, extra.length);
        }

        header.skipNameAndComment();
    }
}
