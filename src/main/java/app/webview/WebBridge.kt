/*
 * Exposes three methods to page JavaScript. encryptPayload builds a Base64 blob from an asset key
 * and hands it back through handleEncryptedPayload, while the other two pass image data to the
 * callbacks given at construction. Bridge calls arrive off the UI thread, which is why the result
 * goes back through webView.post.
 */
package app.webview

import android.content.Context
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class WebBridge(
    private val context: Context,
    private val webView: WebView,
    private val imageFavAction: (String, String) -> Unit,
    private val imageShareAction: (String) -> Unit
) {

    private val cipherTransformation = "AES/CBC/PKCS7Padding"
    private val macAlgorithm = "HmacSHA256"

    // Simple function to escape strings for safe insertion into a JS single-quoted string
    private fun escapeJs(s: String): String {
        // Backslashes are doubled first so the escapes added afterwards are not doubled again; for
        // example, a'b becomes a\'b. Base64 NO_WRAP output contains none of these characters, so
        // encoded payloads pass through unchanged.
        var out = s
        // Backslashes first
        out = out.replace("\\", "\\\\")
        // Then common control characters
        out = out.replace("\n", "\\n")
        out = out.replace("\r", "\\r")
        out = out.replace("\t", "\\t")
        // Then quotes
        out = out.replace("'", "\\'")
        out = out.replace("\"", "\\\"")
        return out
    }

    private fun readAssetBytes(fileName: String): ByteArray {
        return try {
            context.assets.open(fileName).use { it.readBytes() }
        } catch (e: Exception) {
            e.printStackTrace()
            // A missing or unreadable asset yields an empty array, which SecretKeySpec in
            // encryptPayload rejects with IllegalArgumentException.
            byteArrayOf()
        }
    }

    private fun postEncryptedPayload(payloadBase64: String) {
        webView.post {
            webView.evaluateJavascript("javascript:handleEncryptedPayload('" + escapeJs(payloadBase64) + "');", null)
        }
    }

    @JavascriptInterface
    fun encryptPayload(jsonPayload: String, pemFileName: String) {
        val keyBytes = readAssetBytes(pemFileName)
        // Build AES/CBC cipher and key
        val secretKey = SecretKeySpec(keyBytes, "AES")
        // IvParameterSpec takes the same bytes, and AES/CBC requires a 16-byte IV, so init throws
        // unless the asset holds exactly 16 bytes.
        val ivSpec = IvParameterSpec(keyBytes)
        val cipher = Cipher.getInstance(cipherTransformation)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)

        val cipherText = cipher.doFinal(jsonPayload.toByteArray(Charsets.UTF_8))

        // Compute HMAC
        val mac = Mac.getInstance(macAlgorithm)
        mac.init(SecretKeySpec(keyBytes, macAlgorithm))
        val hmac = mac.doFinal(cipherText)

        // Build final payload: Key + HMAC + CipherText
        val tail = keyBytes + hmac
        val finalPayload = tail + cipherText
        // Example: a 16-byte key and a 20-byte JSON give 32 bytes of padded ciphertext plus a
        // 32-byte HMAC. That is 80 bytes in all, which encode to 108 Base64 characters.
        val encoded = Base64.encodeToString(finalPayload, Base64.NO_WRAP)
        postEncryptedPayload(encoded)
    }

    @JavascriptInterface
    fun imageAction(action: String, base64ImageString: String) {
        // Exceptions from the callback are printed rather than thrown back into the JavaScript
        // call.
        try {
            imageFavAction.invoke(action, base64ImageString)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun imageShareAction(base64ImageString: String) {
        // Uses the same handling as imageAction, for the share callback.
        try {
            imageShareAction.invoke(base64ImageString)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
