/*
 * Immutable record of one question and its answer, a feedback marker and two optional timestamps.
 */
package app.audio

data class Conversation(
    val id: Long,
    val question: String,
    val answer: String,
    val isFeedBackGiven: String,
    val timestamp: String?,
    val answeredAt: String?
)
