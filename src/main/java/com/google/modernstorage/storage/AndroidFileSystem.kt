/*
 * Implements an Okio FileSystem over two kinds of Android paths: absolute local paths handled
 * through java.io.File, and content URIs carried as Path text that is turned back into a Uri for
 * ContentResolver calls. Metadata lookup picks a query by the URI authority. Listing, streaming
 * and deletion instead branch on whether the path text starts with a slash. Each metadata result
 * carries typed extras keyed by class (Path, Uri, DisplayName, MimeType, FilePath), so callers can
 * read provider columns that FileMetadata has no field for. canonicalize and createSymlink always
 * throw UnsupportedOperationException.
 */
package com.google.modernstorage.storage

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale
import kotlin.reflect.KClass
import okio.FileHandle
import okio.FileMetadata
import okio.FileSystem
import okio.Path
import okio.Sink
import okio.Source
import okio.sink
import okio.source

class AndroidFileSystem constructor(
    private val context: Context
) : FileSystem() {
    /**
     * Obtained once from the given context and shared by every query, stream and delete on content
     * URIs.
     */
    private val contentResolver = context.contentResolver

    /**
     * Reads one row from a documents provider and returns null when the query yields no cursor or
     * no row. Indexes 0 to 3 follow the order of DocumentDocumentQueryProjection, so reordering
     * that array changes what each getter reads.
     */
    private fun queryDocumentMetadata(p: Path, u: Uri): FileMetadata? = contentResolver.query(
        u,
        DocumentDocumentQueryProjection,
        null,
        null,
        null
    )?.use { c ->
        if (c.moveToNext()) {
            val modifiedAt = c.getLong(0)
            val displayName = c.getString(1)
            val mimeTypeText = c.getString(2)
            val byteSize = c.getLong(3)
            // A document counts as a directory by MIME type alone; any other type, including null,
            // is reported as a regular file.
            val isDirectory = mimeTypeText == "vnd.android.document/directory" ||
                mimeTypeText == "vnd.android.document/root"
            FileMetadata(
                isRegularFile = !isDirectory,
                isDirectory = isDirectory,
                size = byteSize,
                lastModifiedAtMillis = modifiedAt,
                extras = mapOf(
                    Path::class to p,
                    Uri::class to u,
                    DisplayName::class to DisplayName(displayName),
                    MimeType::class to MimeType(mimeTypeText),
                )
            )
        } else {
            null
        }
    }

    /**
     * Reads one MediaStore row, using the smaller picker projection when the first path segment is
     * "picker". Returns null when the URI has no first segment or a blank one, when the query
     * gives no cursor, or when it has no rows.
     */
    private fun queryMediaMetadata(p: Path, u: Uri): FileMetadata? {
        val isPicker = u.pathSegments.firstOrNull()
            ?.takeIf(String::isNotBlank)
            ?.let { u.pathSegments.firstOrNull() == "picker" }
            ?: return null
        val queryProjection = if (isPicker) PickerQueryProjection else MediaQueryProjection
        val cursor = contentResolver.query(
            u,
            queryProjection,
            null,
            null,
            null,
        ) ?: return null
        return cursor.use { c ->
            if (c.moveToNext()) {
                // Media rows are always reported as regular files. The picker projection has no
                // modification column, so modifiedAt stays null for picker URIs.
                val createdAt: Long
                val modifiedAt: Long?
                if (isPicker) {
                    createdAt = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN))
                    modifiedAt = null
                } else {
                    // DATE_ADDED and DATE_MODIFIED hold seconds and are scaled to milliseconds, so
                    // 1700000000 becomes 1700000000000. DATE_TAKEN above is already in
                    // milliseconds and is used as is.
                    createdAt = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000L
                    modifiedAt = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L
                }
                // Columns are found by name here, so projection order doesn't matter, but a column
                // missing from the cursor makes getColumnIndexOrThrow throw
                // IllegalArgumentException.
                val displayName = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                val mimeTypeText = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
                val byteSize = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
                val filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                FileMetadata(
                    isRegularFile = true,
                    isDirectory = false,
                    size = byteSize,
                    lastModifiedAtMillis = modifiedAt,
                    createdAtMillis = createdAt,
                    extras = mapOf(
                        Path::class to p,
                        Uri::class to u,
                        DisplayName::class to DisplayName(displayName),
                        MimeType::class to MimeType(mimeTypeText),
                        FilePath::class to FilePath(filePath),
                    ),
                )
            } else {
                null
            }
        }
    }

    private fun queryLocalMetadata(p: Path): FileMetadata? {
        val nf = p.toFile()
        val isRegularFile = nf.isFile
        val isDirectory = nf.isDirectory
        val mtime = nf.lastModified()
        val size = nf.length()
        // java.io.File reports false and 0 for a missing file instead of failing. Absence is
        // therefore decided only when every probe comes back empty, and exists() is checked last
        // to confirm it.
        if (!isRegularFile && !isDirectory && mtime == 0L && size == 0L && !nf.exists()) {
            return null
        }
        // The extension is lowercased so "IMG.JPG" resolves like "img.jpg". An unknown extension
        // leaves MimeType out of the extras, while Path, DisplayName and FilePath are always set.
        val extension = MimeTypeMap.getFileExtensionFromUrl(nf.toString())
        val type = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
        val extras = mutableMapOf<KClass<*>, Any>(
            Path::class to p,
            DisplayName::class to DisplayName(nf.name),
            FilePath::class to FilePath(nf.absolutePath),
        )
        if (type != null) extras[MimeType::class] = MimeType(type)
        return FileMetadata(
            isRegularFile = isRegularFile,
            isDirectory = isDirectory,
            size = size,
            lastModifiedAtMillis = mtime,
            extras = extras
        )
    }

    // Local paths are absolute, content URIs start with their scheme.
    private fun isLocalPath(p: Path) = p.toString().first() == '/'

    /**
     * Uses the same slash test as source, sink, appendingSink and delete. throwOnFailure chooses
     * between throwing and returning null.
     */
    private fun listPath(dir: Path, throwOnFailure: Boolean): List<Path>? =
        if (isLocalPath(dir)) {
            listFiles(dir, throwOnFailure)
        } else {
            listDocuments(dir, throwOnFailure)
        }

    /**
     * dir must be a tree document URI, since both the document ID and the child query are built
     * from it. Each child URI is built against the same tree. Children come back in provider
     * order, unsorted, unlike listFiles.
     */
    private fun listDocuments(dir: Path, throwOnFailure: Boolean): List<Path>? {
        val u = dir.toUri()
        val documentId = DocumentsContract.getDocumentId(u)
        val parentUri = DocumentsContract.buildChildDocumentsUriUsingTree(
            u,
            documentId,
        )
        val cursor = contentResolver.query(parentUri, DocumentsListProjection, null, null, null, null)
            ?: run {
                if (throwOnFailure) throw IOException("failed to list $dir")
                return null
            }
        return cursor.use { c ->
            buildList {
                while (c.moveToNext()) {
                    add(
                        DocumentsContract.buildDocumentUriUsingTree(
                           u,
                            c.getString(0)
                        ).toPath()
                    )
                }
            }
        }
    }

    private fun listFiles(dir: Path, throwOnFailure: Boolean): List<Path>? {
        val nf = dir.toFile()
        // File.list returns null both for a missing path and for one that can't be listed.
        // exists() tells these apart, so a missing dir gets FileNotFoundException and any other
        // failure gets IOException.
        return nf.list()?.map(dir::resolve)?.sorted() ?: run {
            if (throwOnFailure) {
                if (nf.exists()) throw IOException("failed to list $dir")
                throw FileNotFoundException("no such file: $dir")
            } else {
                null
            }
        }
    }

    private fun checkNotExists(nf: File) {
        if (nf.exists()) throw IOException("$nf already exists.")
    }

    private fun checkExists(nf: File) {
        if (!nf.exists()) throw IOException("$nf doesn't exist.")
    }

    override fun createDirectory(dir: Path, mustCreate: Boolean): Unit = TODO("Not yet implemented")

    /**
     * With throwOnFailure set, both list branches throw instead of returning null, so the non-null
     * assertion holds.
     */
    override fun list(dir: Path): List<Path> =
        listPath(dir, true)!!

    override fun listOrNull(dir: Path): List<Path>? =
        listPath(dir, false)

    /**
     * A local path such as /sdcard/a.txt parses to a Uri with no authority. MediaStore URIs go to
     * the media query, and every other authority is treated as a documents provider.
     */
    override fun metadataOrNull(path: Path): FileMetadata? {
        val u = path.toUri()
        return when (u.authority) {
            null -> queryLocalMetadata(path)
            MediaStore.AUTHORITY -> queryMediaMetadata(path, u)
            else -> queryDocumentMetadata(path, u)
        }
    }

    override fun openReadOnly(file: Path): FileHandle = TODO("Not yet implemented")

    override fun openReadWrite(
        file: Path,
        mustCreate: Boolean,
        mustExist: Boolean
    ): FileHandle = TODO()

    override fun source(file: Path): Source =
        if (isLocalPath(file)) {
            file.toFile().source()
        } else {
            // A null stream from the resolver becomes an IOException rather than a null Source.
            val uri = file.toUri()
            val input = contentResolver.openInputStream(uri) ?:
                throw IOException("Couldn't open an InputStream ($file)")
            input.source()
        }

    override fun sink(file: Path, mustCreate: Boolean): Sink =
        if (isLocalPath(file)) {
            // mustCreate is checked before opening, because opening the sink itself creates or
            // truncates the file.
            file.toFile().apply { if (mustCreate) checkNotExists(this) }.sink()
        } else {
            // Content URIs can only be written in place, opened with the resolver's default "w"
            // mode.
            if (mustCreate) {
                throw IOException("Path creation isn't supported ($file)")
            }
            val uri = file.toUri()
            val output = contentResolver.openOutputStream(uri)
                ?: throw IOException("Couldn't open an OutputStream ($file)")
            output.sink()
        }

    override fun appendingSink(file: Path, mustExist: Boolean): Sink =
        if (isLocalPath(file)) {
            file.toFile().apply { if (mustExist) checkExists(this) }.sink(
                append = true
            )
        } else {
            // Appending needs an existing document, so mustExist=false is rejected. The stream is
            // opened in "a" mode.
            if (!mustExist) {
                throw IOException("Appending on an inexisting path isn't supported ($file)")
            }
            val uri = file.toUri()
            val output = contentResolver.openOutputStream(uri, "a")
                ?: throw IOException("Couldn't open an OutputStream ($file)")
            output.sink()
        }

    override fun delete(path: Path, mustExist: Boolean) {
        if (isLocalPath(path)) {
            path.toFile().run {
                // delete() returns false both on failure and when nothing was there. exists()
                // separates the two cases, and a missing file only throws when mustExist is set.
                if (!delete()) {
                    if (exists()) throw IOException("failed to delete $path")
                    if (mustExist) throw FileNotFoundException("no such file: $path")
                }
            }
        } else {
            val uri = path.toUri()
            // The resolver returns the number of rows removed. Zero throws regardless of
            // mustExist.
            val successOrFailure = contentResolver.delete(uri, null, null)
            if (successOrFailure == 0) throw IOException("failed to delete $path")
        }
    }

    override fun atomicMove(source: Path, target: Path): Unit = TODO("Not yet implemented")

    override fun canonicalize(path: Path): Path = throw UnsupportedOperationException()

    override fun createSymlink(source: Path, target: Path): Unit = throw UnsupportedOperationException()

    companion object {
        // listDocuments reads the document ID from column 0 of this projection.
        val DocumentsListProjection = arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
        // queryDocumentMetadata reads this projection by index, so its order is fixed. The media
        // projections below are read by column name.
        val DocumentDocumentQueryProjection = arrayOf(
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_SIZE
        )
        val PickerQueryProjection = arrayOf(
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA,
        )
        val MediaQueryProjection = arrayOf(
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA,
        )
    }
}
