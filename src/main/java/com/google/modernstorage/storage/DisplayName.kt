/*
 * Wraps a display name string as a typed FileMetadata extra.
 */
package com.google.modernstorage.storage

@JvmInline
value class DisplayName(
    val value: String
)
