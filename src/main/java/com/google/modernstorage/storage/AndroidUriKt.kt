/*
 * Converts between Android Uri and Okio Path through their text, restoring the double slash after
 * "content:" when the Path holds only one.
 */
package com.google.modernstorage.storage

import android.net.Uri
import okio.Path
import okio.Path.Companion.toPath

fun Uri.toPath() = "$this".toPath(normalize = false)

fun Path.toUri(): Uri {
    val t = toString()
    return if (t.startsWith("content:/")) {
        Uri.parse(t.replace("content:/", "content://"))
    } else {
        Uri.parse(t)
    }
}
