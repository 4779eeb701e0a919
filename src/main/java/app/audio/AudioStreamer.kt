/*
 * Requests synthesized speech for a piece of text over HTTP and plays the reply, choosing a
 * playback path from the response's Content-Type. Encoded formats (MPEG, MP3, AAC, WAV) are saved
 * to a temporary file and played by a MediaPlayer on the main thread. Any other body is treated as
 * raw 16-bit mono PCM at 22050 Hz and streamed into an AudioTrack. The isPlaying flag and the
 * audioTrack and currentPlayer references are shared: the active path sets them, and its own
 * cleanup or stop() clears them, so stop() can halt either path.
 */
package app.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaPlayer
import android.util.Log
import android.webkit.WebView
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

class AudioStreamer {
    /**
     * Written from IO, main and listener threads, so the volatile read in getIsPlaying sees the
     * latest value without locking.
     */
    @Volatile
    private var isPlaying = false

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Created anew on each writePcm call, and released and cleared by stop().
     */
    private var audioTrack: AudioTrack? = null

    @Volatile
    private var currentPlayer: MediaPlayer? = null

    private fun writePcm(inputStream: InputStream) {
        val sampleRate = 22050
        val channelConfig = AudioFormat.CHANNEL_OUT_MONO
        val audioFormat = AudioFormat.ENCODING_PCM_16BIT
        val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat)

        // A buffer of twice the platform minimum gives headroom. At 22050 Hz mono 16-bit the track
        // consumes 44100 bytes per second, so each 4096-byte read holds about 93 ms of audio.
        audioTrack = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(audioFormat)
                    .setSampleRate(sampleRate)
                    .setChannelMask(channelConfig)
                    .build()
            )
            .setBufferSizeInBytes(minBufferSize * 2)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()

        audioTrack?.play()
        isPlaying = true

        val buffer = ByteArray(4096)
        var bytesRead: Int
        // An odd trailing byte is carried over so that 16-bit samples stay aligned
        var spare: Byte? = null

        try {
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                var offset = 0
                // For example, a 4095-byte read keeps buffer[4094] as spare and writes 4094 bytes.
                // If the next read is 4096 bytes, the pair (spare, buffer[0]) is written, offset
                // becomes 1 and toWrite 4095; that is odd, so buffer[4095] becomes the new spare
                // and 4094 bytes are written from offset 1.
                val toWrite = if (spare != null) {
                    audioTrack?.write(byteArrayOf(spare!!, buffer[0]), 0, 2)
                    spare = null
                    offset = 1
                    bytesRead - 1
                } else {
                    bytesRead
                }
                val aligned = if (toWrite % 2 == 0) {
                    toWrite
                } else {
                    spare = buffer[offset + toWrite - 1]
                    toWrite - 1
                }
                if (aligned > 0) {
                    audioTrack?.write(buffer, offset, aligned)
                }
            }
            if (spare != null) {
                // A final unpaired byte is padded with a zero byte so that it forms one complete
                // sample.
                audioTrack?.write(byteArrayOf(spare!!, 0), 0, 2)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception is rethrown so that streamAudio's caller sees the failure, while the
            // finally block still closes the stream and stops and releases the track.
            throw e
        } finally {
            try {
                inputStream.close()
            } catch (_: Exception) {}
            val track = audioTrack
            if (track != null) {
                try {
                    isPlaying = false
                    track.stop()
                    track.release()
                } catch (_: Exception) {}
            }
        }
    }

    private suspend fun playEncodedAudio(responseBody: ResponseBody) {
        // The MediaPlayer is created and driven on the main thread, and only the copy of the body
        // to disk switches to IO.
        withContext(Dispatchers.Main) {
            val mediaPlayer = MediaPlayer()
            currentPlayer = mediaPlayer
            var createdFile: File? = null
            try {
                val tempFile = File.createTempFile("audio", ".tmp")
                createdFile = tempFile
                // The listeners delete the file when playback ends, and a failure here deletes
                // it at once. Otherwise it is only removed at JVM exit.
                tempFile.deleteOnExit()
                withContext(Dispatchers.IO) {
                    FileOutputStream(tempFile).use { outputStream ->
                        responseBody.byteStream().use { inputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }
                }
                mediaPlayer.setDataSource(tempFile.absolutePath)
                // prepare() is synchronous and blocks the main thread until the file's contents
                // have been read.
                mediaPlayer.prepare()
                mediaPlayer.start()
                isPlaying = true

                mediaPlayer.setOnCompletionListener { onPlaybackComplete(tempFile, it) }
                mediaPlayer.setOnErrorListener { player, _, _ -> onPlaybackError(tempFile, player) }

            } catch (e: Exception) {
                // createdFile is still null if createTempFile threw, and in that case
                // onPlaybackError releases the player without deleting anything.
                onPlaybackError(createdFile, mediaPlayer)
                Log.e("AudioStreamer", "Error playing encoded audio", e)
                throw e
            }
        }
    }

    private fun onPlaybackComplete(tempFile: File, mediaPlayer: MediaPlayer) {
        isPlaying = false
        // This identity check keeps a callback from an older player from clearing the reference to
        // a newer one.
        if (currentPlayer === mediaPlayer) currentPlayer = null
        mediaPlayer.release()
        tempFile.delete()
    }

    private fun onPlaybackError(tempFile: File?, mediaPlayer: MediaPlayer): Boolean {
        isPlaying = false
        if (currentPlayer === mediaPlayer) currentPlayer = null
        try {
            mediaPlayer.release()
        } catch (_: Exception) {}
        tempFile?.delete()
        // Returning true tells MediaPlayer that the error was handled, so the completion listener
        // is not also invoked.
        return true
    }

    /**
     * True only between the start of playback and its completion, an error or stop().
     */
    fun getIsPlaying(): Boolean {
        return isPlaying
    }

    /**
     * Can be called from any thread to end either playback path, and each release is caught
     * separately so that a failure on one does not skip the other.
     */
    fun stop() {
        isPlaying = false
        audioTrack?.let { track ->
            try {
                // Check if AudioTrack is properly initialized
                if (track.state == AudioTrack.STATE_INITIALIZED) {
                    // stop() is only valid while the track is playing or paused, but an
                    // initialized track is released in every case.
                    if (track.playState == AudioTrack.PLAYSTATE_PLAYING || 
                        track.playState == AudioTrack.PLAYSTATE_PAUSED) {
                        track.stop()
                    }
                    track.release()
                } else {
                    Log.w("AudioStreamer", "stop() called on uninitialized AudioTrack")
                }
            } catch (e: IllegalStateException) {
                Log.e("AudioStreamer", "Error stopping AudioTrack", e)
            } catch (e: Exception) {
                Log.e("AudioStreamer", "Unexpected error releasing AudioTrack", e)
            } finally {
                audioTrack = null
            }
        }
        currentPlayer?.let { player ->
            try {
                player.release()
            } catch (e: Exception) {
                Log.e("AudioStreamer", "Error releasing MediaPlayer", e)
            } finally {
                currentPlayer = null
            }
        }
    }

    /**
     * Posts the text, the voice name and a request for PCM output as JSON, then shows the text in
     * the WebView before the audio plays. Suspends until the PCM stream has been written out, or
     * until encoded playback has started. Any failure is rethrown to the caller.
     */
    suspend fun streamAudio(url: String, text: String, webView: WebView, voiceName: String) {
        withContext(Dispatchers.IO) {
            try {
                val requestBody = JSONObject().apply {
                    put("text", text)
                    put("voice_name", voiceName)
                    put("response_format", "pcm")
                }.toString().toRequestBody("application/json".toMediaType())

                val request = Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Content-Type", "application/json")
                    .build()

                val response = client.newCall(request).execute()
                // On a non-2xx status the response is closed and the exception carries the HTTP
                // code.
                if (!response.isSuccessful) {
                    response.close()
                    throw Exception("API call failed: ${response.code}")
                }

                val contentType = response.header("Content-Type") ?: ""
                Log.d("AudioStreamer", "Content-Type: $contentType")

                val inputStream = response.body?.byteStream() ?: throw Exception("Empty response body")

                withContext(Dispatchers.Main) {
                    // quote() produces a JavaScript string literal, so text such as He said "hi"
                    // is passed as "He said \"hi\"". WebView calls must run on the main thread.
                    val escapedText = JSONObject.quote(text)
                    webView.evaluateJavascript("displayTextFromAndroid($escapedText)", null)
                }

                when {
                    // The substring match also accepts headers with parameters, such as
                    // "audio/mpeg; charset=x". An empty or unrecognized type falls through to raw
                    // PCM.
                    contentType.contains("audio/mpeg") ||
                            contentType.contains("audio/mp3") ||
                            contentType.contains("audio/aac") ||
                            contentType.contains("audio/wav") -> {
                        playEncodedAudio(response.body!!)
                    }
                    else -> writePcm(inputStream)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
        }
    }
}
