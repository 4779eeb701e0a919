/*
 * Tests AndroidFileSystem, an okio FileSystem built on the application Context, against real files
 * in the app's files directory and against a content URI. The first test writes b.txt, copies it
 * to a.png, then checks listing order, contents, metadata and deletion. The second checks that
 * calls which need a path to exist, or not to be a directory, throw IOException and leave nothing
 * behind. The third round-trips a content URI through its Path form.
 */
package com.google.modernstorage.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import kotlin.jvm.JvmClassMappingKt;

import okio.BufferedSink;
import okio.FileMetadata;
import okio.Okio;
import okio.Path;

@RunWith(RobolectricTestRunner.class)
public class AndroidFileSystemTest {
    private final AndroidFileSystem fs = new AndroidFileSystem(RuntimeEnvironment.getApplication());
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    private Path path(String name) {
        return Path.get(new File(dir, name));
    }

    @Test
    public void copiesListsReadsAndDeletesLocalFiles() throws IOException {
        // okio's mustCreate flag is true, so b.txt must not exist yet; closing the buffered sink
        // flushes "jump" to disk before the copy.
        try (BufferedSink sink = Okio.buffer(fs.sink(path("b.txt"), true))) {
            sink.writeUtf8("jump");
        }
        fs.copy(path("b.txt"), path("a.png"));
        // The listing comes back sorted, so a.png precedes b.txt.
        assertEquals(Arrays.asList(path("a.png"), path("b.txt")), fs.list(Path.get(dir)));
        assertEquals("jump", Okio.buffer(fs.source(path("a.png"))).readUtf8());
        FileMetadata meta = fs.metadataOrNull(path("a.png"));
        assertTrue(meta.isRegularFile());
        // "jump" is four bytes in UTF-8.
        assertEquals(Long.valueOf(4), meta.getSize());
        // The extras map is keyed by Kotlin class, hence the conversion from Path.class.
        assertEquals(path("a.png"), meta.getExtras().get(JvmClassMappingKt.getKotlinClass(Path.class)));

        fs.delete(path("a.png"));
        assertNull(fs.metadataOrNull(path("a.png")));
        assertNull(fs.listOrNull(path("a.png")));
    }

    @Test
    public void refusesWhatMustOrMustNotExist() throws IOException {
        // A plain delete of a missing path does not throw.
        fs.delete(path("missing"));
        // The four calls are: a delete with mustExist, a listing of a missing directory, appending
        // to a missing file, and creating a sink over the existing directory. They compile inside
        // Runnable only because the methods declare no checked exception.
        for (Runnable call : new Runnable[] {
                () -> fs.delete(path("missing"), true),
                () -> fs.list(path("missing")),
                () -> fs.appendingSink(path("missing"), true),
                () -> fs.sink(Path.get(dir), true)}) {
            try {
                call.run();
                // AssertionError is not an Exception, so it passes the catch and fails the test
                // whenever a call returns normally.
                throw new AssertionError();
            } catch (Exception expected) {
                assertTrue(expected instanceof IOException);
            }
        }
        // None of the failed calls created the file.
        assertFalse(new File(dir, "missing").exists());
    }

    @Test
    public void contentUrisSurviveThePathForm() {
        Uri uri = Uri.parse("content://media/external/images/media/5");
        assertEquals(uri, AndroidUriKtKt.toUri(AndroidUriKtKt.toPath(uri)));
    }
}
