/*
 * Wraps a local or provider-reported file path as a typed FileMetadata extra.
 */
package com.google.modernstorage.storage

@JvmInline
value class FilePath(
    val value: String
)
