/*
 * Converts a UTC ISO timestamp or an epoch-millisecond string into a short label. The label reads
 * in seconds, minutes or hours ago, or gives a calendar date once a day or more has passed.
 */
package app.audio

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object RelativeTimeFormatter {
    fun formatRelative(dateStr: String?): String {
        if (dateStr.isNullOrBlank()) return ""
        return try {
            // The 'Z' is matched as a literal, so the UTC zone is set explicitly.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val date =
                try {
                    // When parsing fails, the string is tried as epoch milliseconds; if that fails
                    // too, the result is empty.
                    sdf.parse(dateStr) ?: return ""
                } catch (_: ParseException) {
                    // Maybe millis string
                    val millis = dateStr.toLongOrNull() ?: return ""
                    Date(millis)
                }
            val now = Date()
            // For example, 5400 s gives min 90 and hr 1, so the label is "1 hours ago". 90000 s
            // gives hr 25, so the date format is used.
            val diffSec = (now.time - date.time) / 1000
            val min = diffSec / 60
            val hr = min / 60
            val day = hr / 24
            when {
                diffSec < 60 -> "${diffSec}s ago"
                min < 60 -> "$min min ago"
                hr < 24 -> "$hr hours ago"
                else -> SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)
            }
        } catch (_: Exception) {
            ""
        }
    }
}
