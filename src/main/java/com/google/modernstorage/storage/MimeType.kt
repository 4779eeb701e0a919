/*
 * Wraps a MIME type string as a typed FileMetadata extra.
 */
package com.google.modernstorage.storage

@JvmInline
value class MimeType(
    val value: String
)
