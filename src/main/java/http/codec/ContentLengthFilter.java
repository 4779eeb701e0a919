/*
 * Passes on at most contentLength bytes and fails the stream if it ends short. onDataAvailable
 * gives downstream only the bytes still owed, adds what downstream actually consumed to totalRead,
 * and reports completion as soon as the count hits the limit; report turns a clean end at any
 * other count into a PrematureDataEndException.
 */
package http.codec;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.FilteredDataEmitter;
import com.koushikdutta.async.http.filter.PrematureDataEndException;

public class ContentLengthFilter extends FilteredDataEmitter {
    ByteBufferList pending = new ByteBufferList();
    long totalRead;
    long contentLength;

    public ContentLengthFilter(long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    protected void report(Exception e) {
        // check if we have read enough // 读完了够吗
        if (e == null && totalRead != contentLength)
            e = new PrematureDataEndException("End of data reached before content length was read: "+totalRead+"/"+contentLength+" Paused: "+isPaused());
        super.report(e);
    }

    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
        int remaining = bb.remaining();
        //阅读内容长度或其余部分。
        // read off the content length or remainder.
        //这种形式不会过度读取。
        // this form of Math.min will not overread.
        long toread = Math.min(contentLength - totalRead, remaining);

        // With a limit of 100, 90 already read and 25 arriving, only 10 move to pending and 15
        // stay in bb.
        bb.get(pending, (int)toread);
        int emitted = pending.remaining();
        super.onDataAvailable(emitter, pending);
        int emitting = emitted - pending.remaining();
        totalRead += emitting;
        // Bytes downstream left in pending go back into bb, emptying pending for the next call.
        pending.get(bb);

        if (totalRead == contentLength) {
            report(null);
        }
    }
}
