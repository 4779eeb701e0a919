/*
 * Feeds encoded bytes through the async library's data filters and checks the decoded output and
 * how each stream ends. attach() wires a filter to the shared Pipe source, collects its output in
 * decoded, and stores the end exception in ended. The gzip helper builds streams that set the
 * standard gzip header flags (FHCRC 0x2, FEXTRA 0x4, FNAME 0x8, FCOMMENT 0x10) to reach each
 * header path. Split input checks that parsing resumes across pushes. attach does not clear
 * decoded, so tests reset it between runs.
 */
package http.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.FilteredDataEmitter;
import com.koushikdutta.async.http.filter.PrematureDataEndException;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class CodecTest {
    private static final byte[] TEXT = "hello hello hello gzip world".getBytes(StandardCharsets.US_ASCII);

    private final Pipe source = new Pipe();
    private final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
    /**
     * Starts as a "not ended" exception, so a null here proves the filter reported a clean end.
     * The array lets the end lambda assign it.
     */
    private final Exception[] ended = {new Exception("not ended")};

    private void attach(FilteredDataEmitter filter) {
        filter.setDataEmitter(source);
        filter.setDataCallback((emitter, bb) -> decoded.writeBytes(bb.getAllByteArray()));
        filter.setEndCallback(e -> ended[0] = e);
    }

    /** GZIPOutputStream's output, with flags and the header fields they announce put after its 10-byte header. */
    private static byte[] gzip(int flags, String fields) throws IOException {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(plain)) {
            out.write(TEXT);
        }
        byte[] gz = plain.toByteArray();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        // Copies the fixed 10-byte gzip header, which GZIPOutputStream writes with no flags set.
        header.write(gz, 0, 10);
        header.writeBytes(fields.getBytes(StandardCharsets.ISO_8859_1));
        byte[] h = header.toByteArray();
        // Byte 3 is the flag byte; setting it announces the fields just appended.
        h[3] = (byte) flags;
        header.reset();
        header.writeBytes(h);
        if ((flags & 0x2) != 0) {
            CRC32 crc = new CRC32();
            // The header CRC covers the fixed header plus its fields. Only its low 16 bits are
            // written, low byte first.
            crc.update(h);
            header.write((int) crc.getValue());
            header.write((int) crc.getValue() >> 8);
        }
        // The compressed data and trailer follow unchanged after the rebuilt header.
        header.write(gz, 10, gz.length - 10);
        return header.toByteArray();
    }

    private byte[] gunzip(byte[]... parts) {
        attach(new GzipInputFilter());
        // Each part is pushed separately, so the filter sees them as separate arrivals.
        for (byte[] part : parts) source.push(part);
        return decoded.toByteArray();
    }

    @Test
    public void gzipDecodesWholeAndSplit() throws IOException {
        byte[] gz = gzip(0, "");
        assertArrayEquals(TEXT, gunzip(gz));
        decoded.reset();
        // Cutting at byte 5 splits the stream inside the 10-byte header.
        assertArrayEquals(TEXT, gunzip(Arrays.copyOf(gz, 5), Arrays.copyOfRange(gz, 5, gz.length)));
    }

    @Test
    public void gzipSkipsHeaderFields() throws IOException {
        // FNAME: a zero-terminated file name.
        assertArrayEquals(TEXT, gunzip(gzip(0x8, "name.txt\0")));
        decoded.reset();
        // FEXTRA: a two-byte little-endian length, here 4, then the 4 bytes "abcd".
        assertArrayEquals(TEXT, gunzip(gzip(0x4, "\4\0abcd")));
        decoded.reset();
        // FHCRC alone: a CRC of the bare 10-byte header.
        assertArrayEquals(TEXT, gunzip(gzip(0x2, "")));
    }

    @Test
    public void gzipWithNameAndCommentAndHeaderCrc() throws IOException {
        // 0x18 is FNAME and FCOMMENT, each zero-terminated.
        assertArrayEquals(TEXT, gunzip(gzip(0x18, "name.txt\0a comment\0")));
        decoded.reset();
        // 0x1e sets all four field flags: extra of length 2 ("xy"), name, comment, then the header
        // CRC.
        assertArrayEquals(TEXT, gunzip(gzip(0x1e, "\2\0xyname.txt\0a comment\0")));
    }

    @Test
    public void gzipReportsBadMagicAndBadHeaderCrc() throws IOException {
        gunzip("not gzip at all".getBytes(StandardCharsets.US_ASCII));
        // The first two bytes "no" are 0x6e and 0x6f; read as a little-endian short they give
        // 6f6e.
        assertEquals("unknown format (magic number 6f6e)", ended[0].getMessage());
        byte[] gz = gzip(0xa, "name.txt\0");
        // The header is 10 bytes plus "name.txt\0" (9 bytes), so index 19 is the first CRC byte;
        // changing it breaks the CRC check.
        gz[19]++;
        gunzip(gz);
        assertEquals("CRC mismatch", ended[0].getMessage());
    }

    @Test
    public void inflaterDecodesDeflateAndReportsBadInput() {
        Deflater deflater = new Deflater();
        deflater.setInput(TEXT);
        deflater.finish();
        byte[] buf = new byte[100];
        attach(new InflaterFilter());
        // The 28-byte text deflates to well under 100 bytes, and only the bytes written are
        // pushed.
        source.push(Arrays.copyOf(buf, deflater.deflate(buf)));
        assertArrayEquals(TEXT, decoded.toByteArray());

        attach(new InflaterFilter());
        // The first byte, 1, is not a zlib header naming deflate, so inflating fails.
        source.push(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        assertTrue(ended[0] instanceof InflaterDataException);
        // The inflater's DataFormatException arrives wrapped as the cause.
        assertTrue(ended[0].getCause() instanceof DataFormatException);
    }

    @Test
    public void contentLengthEndsAtLengthAndReportsEarlyEnd() {
        attach(new ContentLengthFilter(10));
        source.push("0123456789".getBytes(StandardCharsets.US_ASCII));
        assertEquals("0123456789", decoded.toString());
        // After exactly 10 bytes the filter ends on its own with no error.
        assertNull(ended[0]);

        attach(new ContentLengthFilter(10));
        source.push("01234".getBytes(StandardCharsets.US_ASCII));
        source.end();
        assertTrue(ended[0] instanceof PrematureDataEndException);
        // The stream ends after 5 of the expected 10 bytes, and the message reports that count.
        assertTrue(ended[0].getMessage().endsWith(": 5/10 Paused: false"));
    }

    @Test
    public void chunkedEncoderFramesChunkAndLastChunk() {
        ChunkedEncoder encoder = new ChunkedEncoder(new Pipe());
        // "hello world, 17ch" is 17 bytes, 0x11 in hex, so the size line reads 11.
        assertEquals("11\r\nhello world, 17ch\r\n", encoder.filter(new ByteBufferList("hello world, 17ch".getBytes())).readString());
        // An empty buffer gives the last chunk: size 0 and an empty trailer.
        assertEquals("0\r\n\r\n", encoder.filter(new ByteBufferList()).readString());
    }
}
