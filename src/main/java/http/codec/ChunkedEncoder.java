package http.codec;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.FilteredDataSink;

import java.nio.ByteBuffer;

//Filtro de salida para
//filtrar la codificación de fragmentos del cuerpo de la entidad.
public class ChunkedEncoder extends FilteredDataSink {
    /**
     * Wraps each written buffer list as one HTTP chunk: a hex length line, the data, then CRLF.
     */
    public ChunkedEncoder(DataSink emitter) {
        super(emitter);
    }

    @Override
    public void end() {
        // write the terminating empty chunk
        setMaxBuffer(Integer.MAX_VALUE);
        // An empty list filters to "0\r\n\r\n", the terminating chunk that ends the body.
        write(new ByteBufferList());
        setMaxBuffer(0);
    }

    @Override
    public ByteBufferList filter(ByteBufferList bb) {
        String chunk = Integer.toString(bb.remaining(), 16) + "\r\n";
        bb.addFirst(ByteBuffer.wrap(chunk.getBytes()));
        bb.add(ByteBuffer.wrap("\r\n".getBytes()));
        return bb;
    }
}
