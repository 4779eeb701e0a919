/*
 * Takes the gzip extra field, adds it to the header CRC when that is flagged, then moves on to the
 * name and comment fields without using the extra bytes.
 */
package http.codec;

import com.koushikdutta.async.PushParser;

class ExtraFieldSkipper implements PushParser.ParseCallback<byte[]> {
    final ExtraLengthReader reader;

    ExtraFieldSkipper(ExtraLengthReader reader) {
        this.reader = reader;
    }

    @Override
    public void parsed(byte[] extra) {
        GzipHeaderReader header = reader.header;
        if (header.hasHeaderCrc) {
            header.filter.crc.update(extra, 0, extra.length);
        }

        header.skipNameAndComment();
    }
}
