/*
 * Shows a web module in a full-screen WebView and lets the page use native features: camera and
 * microphone access, file picking, photo capture, sharing and saving images, text-to-speech and
 * analytics events. onCreate picks the URL, attaches the WebView clients and the JavaScript
 * bridge, then loads the page or asks the user to reconnect. Main-frame network errors and HTTP
 * 502 responses go through loadUrlWithRetry, which hides the WebView behind a status card until a
 * reload succeeds. Native results reach the page through global JavaScript functions such as
 * setMicPermission, injectCameraImage and onNativeSpeechEnd, so the page must define them. Fields
 * such as filePathCallback, pendingPermissionRequest and cameraImageUri each hold one in-flight
 * request between a launch and its result.
 */
package com.ixnonor.crafts.sparkles

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.google.firebase.analytics.FirebaseAnalytics
import analytics.AppConfig
import analytics.PremiumLauncher
import jump.rope.training.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

/**
 * Every ActivityResultLauncher here is registered during construction or onCreate, before the
 * activity starts, as the AndroidX result API requires; registering one later in the lifecycle
 * throws.
 */
class SparkleWebActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var stateCard: CardView
    private lateinit var stateRetry: Button
    private lateinit var loadingProgress: ProgressBar
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var baseValues: AppConfig
    /**
     * Counts automatic reloads since the last good page finish or retry-button press, and is
     * compared against maxRetries.
     */
    private var retryCount = 0
    /**
     * Becomes true on the first page finish that follows no error; until then the back handler
     * simply finishes the activity.
     */
    private var pageLoaded = false
    /**
     * Set when a main-frame load fails, so the onPageFinished call that WebView still makes for
     * the failed page does not reveal the WebView; cleared just before each scheduled reload.
     */
    private var loadFailed = false
    /**
     * Callback for the file chooser WebView currently has open; it must receive exactly one value
     * (null on cancel) and is cleared after use.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Both launchers are assigned during onCreate and used later by onShowFileChooser and
     * launchCamera.
     */
    private lateinit var fileChooserLauncher: ActivityResultLauncher<Intent>
    private lateinit var cameraLauncher: ActivityResultLauncher<Intent>
    /**
     * MediaStore location created by launchCamera; the camera result handler reads it back to load
     * the full-size photo.
     */
    private var cameraImageUri: Uri? = null
    /**
     * Set when a system permission prompt is launched from here and cleared when its result
     * arrives.
     */
    private var awaitingPermission = false
    private var cameraGranted = false
    /**
     * WebView media request waiting on the system permission dialog; permissionLauncher's callback
     * grants or denies it and then clears it.
     */
    private var pendingPermissionRequest: PermissionRequest? = null
    private var openingSettings = false
    /**
     * Assigned in onCreate and used through safe calls; the engine reports readiness later through
     * its init listener.
     */
    private var textToSpeech: TextToSpeech? = null

    /**
     * Together with the first load this allows three automatic attempts: failures at retryCount 0
     * and 1 schedule a reload, and the failure at 2 shows the retry button.
     */
    private val maxRetries = 2
    /**
     * Main-thread handler for the delayed reloads; loadUrlWithRetry clears it before posting, so
     * only one reload is pending at a time.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Consolidated permission launcher
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions())
        { perms ->

            awaitingPermission = false

            // The result map holds only the permissions that were in the launched array, so
            // containsKey tells which ones this round asked for.
            val micRequested = perms.containsKey(Manifest.permission.RECORD_AUDIO)
            val camRequested = perms.containsKey(Manifest.permission.CAMERA)

            // Comparing with true turns a missing key into false.
            val micGranted = perms[Manifest.permission.RECORD_AUDIO] == true
            val camGranted = perms[Manifest.permission.CAMERA] == true

            Log.d("restartCam", "asking permissions: micGranted=$micGranted camGranted=$camGranted")

            // Keep camera state in sync
            cameraGranted = camGranted

            // Grants the whole stored request once the camera is allowed and the microphone was
            // either not asked or also allowed. For example, both asked and both allowed grants
            // here, and camera asked alone and allowed also grants here.
            if (camGranted && (!micRequested || micGranted)) {
                pendingPermissionRequest?.let { request ->
                    request.grant(request.resources)
                }
                Log.d("restartCam", "✅ Granting WebView camera permission")
            }

// ---------- MIC ----------
            if (micRequested) {
                // Tells the page the microphone state. When only the microphone was asked (because
                // the camera was already held or not needed), the request is granted in this
                // branch instead of the one above.
                if (micGranted) {
                    webView.evaluateJavascript("setMicPermission(true)", null)

                    pendingPermissionRequest?.let { request ->
                        if (!camRequested) request.grant(request.resources)
                    }
                } else {
                    // A refused microphone denies the stored WebView request as a whole, even if
                    // the camera part was allowed, and clears it so the camera branch below has
                    // nothing left to deny.
                    pendingPermissionRequest?.deny()
                    pendingPermissionRequest = null
                    webView.evaluateJavascript("setMicPermission(false)", null)

                    // Explains why the permission is needed, then offers another prompt or the
                    // settings screen, or leaves the activity.
                    showPermissionDialog(
                        listOf(Manifest.permission.RECORD_AUDIO),
                        listOf("Microphone")
                    )
                }
            }

// ---------- CAMERA ----------
            if (camRequested) {
                if (camGranted) {
                    webView.evaluateJavascript("setCamPermission(true)", null)
                    // Lets the page reopen its camera stream now that capture is allowed.
                    webView.evaluateJavascript("restartCamera()", null)
                } else {
                    // A refused camera denies the stored request if the microphone branch has not
                    // already done so, and reports false to the page.
                    pendingPermissionRequest?.deny()
                    webView.evaluateJavascript("setCamPermission(false)", null)

                    showPermissionDialog(
                        listOf(Manifest.permission.CAMERA),
                        listOf("Camera")
                    )
                }
            }

// Always clear after handling
            pendingPermissionRequest = null
        }


    /**
     * Returns a small preview Bitmap from the camera app, or null when the user backs out; a
     * captured image reaches the page the same way as one from the full-size camera path.
     */
    private val thumbnailLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
            if (bitmap != null) {
                Log.d("piano-less", "Image captured successfully")
                injectImageIntoWebView(bitmap.toBase64())
            } else {
                Log.d("piano-less", "No image captured")
            }
        }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        val settings = webView.settings
        // Scripts and DOM storage are required by the page, and the bridge calls back into it
        // through JavaScript.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true

        // Lets the page start audio or video from script without waiting for a tap.
        settings.mediaPlaybackRequiresUserGesture = false

        // Exposes WebAppInterface to page scripts as window.Android; only its @JavascriptInterface
        // methods can be called.
        webView.addJavascriptInterface(WebAppInterface(), "Android")

        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // The page cannot read file: URLs, while content: URIs, such as those returned by the file
        // chooser, stay readable.
        settings.allowFileAccess = false
        settings.allowContentAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true

        webView.webViewClient = object : WebViewClient() {

            // WebView calls this after a failed load as well, so the loadFailed check keeps the
            // status card up instead of revealing the error page.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (loadFailed) return
                pageLoaded = true
                loadingProgress.visibility = View.GONE
                // A good load restores the full retry budget for any later failure.
                retryCount = 0
                showWebView()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only failures of the top-level document trigger a retry; a broken image or
                // script inside the page is ignored.
                if (request?.isForMainFrame == true && error != null) {
                    val code = error.errorCode
                    val url = request.url?.toString()

                    // These four codes cover connection, DNS, timeout and I/O failures. Any other
                    // code, for example ERROR_BAD_URL, leaves the page as WebView shows it.
                    if (
                        code == ERROR_CONNECT ||
                        code == ERROR_HOST_LOOKUP ||
                        code == ERROR_TIMEOUT ||
                        code == ERROR_IO
                    ) {
                        // The URL retried is the one that failed, which may differ from the first
                        // URL loaded.
                        url?.let { loadUrlWithRetry(it) }
                    }
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                response: WebResourceResponse?
            ) {
                if (request?.isForMainFrame == true && response != null) {
                    Log.e("ErrorMessageCode", "onReceivedHttpError error : " + response.statusCode.toString())
                    val url = request.url?.toString()
                    // Only a 502 on the main document is retried; other status codes are logged
                    // and the page stays as loaded.
                    if (response.statusCode == 502) {
                        url?.let { loadUrlWithRetry(it) }
                    }
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request makes this the string "null", which matches neither URL below.
                val oppenedUrl: String = request?.url.toString();
                Log.d("urlCalled", oppenedUrl)
                if (oppenedUrl.equals("http://app.example/premium")) {
                    PremiumLauncher.launchPremium(this@SparkleWebActivity)
                } else if (oppenedUrl.equals("http://app.example/premiumpopsettings")) {
                    finish()
                }
                // Returning true for every request stops WebView from following any link itself;
                // apart from the two URLs above, navigation attempts are only logged.
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {

            override fun onPermissionRequest(request: PermissionRequest?) {
                // A null request is dropped with neither a grant nor a deny.
                request ?: return

                val needsAudio = request.resources.contains(
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE
                )
                val needsVideo = request.resources.contains(
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE
                )

                // Collects only the Android permissions the app does not yet hold for the
                // resources the page asked for.
                val permissions = mutableListOf<String>()

                if (needsAudio &&
                    ContextCompat.checkSelfPermission(
                        this@SparkleWebActivity,
                        Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    permissions.add(Manifest.permission.RECORD_AUDIO)
                }

                if (needsVideo &&
                    ContextCompat.checkSelfPermission(
                        this@SparkleWebActivity,
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    permissions.add(Manifest.permission.CAMERA)
                    Log.d("restartCam", "ask camera permission")
                }

                // When every needed permission is already held, the request is granted at once and
                // the page is told, with no dialog shown.
                if (permissions.isEmpty()) {
                    request.grant(request.resources)

                    if (needsAudio) {
                        webView.evaluateJavascript("setMicPermission(true)", null)
                    }
                    if (needsVideo) {
                        webView.evaluateJavascript("setCamPermission(true)", null)
                    }
                } else {
                    Log.d("restartCam", "val setting false")
                    setPermissionFlowActive(false)

                    // Store the request until the user answers
                    pendingPermissionRequest?.deny()
                    // Any older waiting request has just been denied, so each WebView request gets
                    // exactly one answer; this one is answered in permissionLauncher's callback.
                    pendingPermissionRequest = request
                    awaitingPermission = true

                    // Launches the system dialog for the missing permissions only, for example
                    // just CAMERA when RECORD_AUDIO is already held.
                    permissionLauncher.launch(permissions.toTypedArray())
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                callback: ValueCallback<Array<Uri>>?,
                params: FileChooserParams?
            ): Boolean {

                // 🔍 FULL DEBUG LOGGING
                if (params != null) {
                    Log.d("FileChooser", "Mode: ${params.mode}")
                    Log.d("FileChooser", "Accept Types: ${params.acceptTypes.joinToString()}")
                    Log.d("FileChooser", "Filename Hint: ${params.filenameHint}")
                    Log.d("FileChooser", "Title: ${params.title}")
                    Log.d("FileChooser", "isCaptureEnabled: ${params.isCaptureEnabled}")
                } else {
                    Log.d("FileChooser", "FileChooserParams is NULL")
                }

                // Cancel previous callback if exists
                filePathCallback?.onReceiveValue(null)
                // Any earlier chooser callback has just been given null, which WebView needs
                // before it accepts another chooser; only the newest callback is kept.
                filePathCallback = callback

                // Without params there are no accept types, so the generic picker opens.
                val acceptTypes = params?.acceptTypes ?: emptyArray()

                val isImage = acceptTypes.any { it.contains("image") }
                val isPdf = acceptTypes.any { it.contains("application/pdf") }

                val intent = when {

                    // IMAGE
                    isImage -> {
                        Intent(Intent.ACTION_GET_CONTENT).apply {
                            type = "image/*"
                            addCategory(Intent.CATEGORY_OPENABLE)
                            // Only the image picker allows multiple selection; the result handler
                            // reads clipData for that case.
                            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        }
                    }

                    // PDF
                    isPdf -> {
                        Intent(Intent.ACTION_GET_CONTENT).apply {
                            type = "application/pdf"
                            addCategory(Intent.CATEGORY_OPENABLE)
                        }
                    }

                    else -> {
                        Intent(Intent.ACTION_GET_CONTENT).apply {
                            type = "*/*"
                            addCategory(Intent.CATEGORY_OPENABLE)
                        }
                    }
                }

                try {
                    fileChooserLauncher.launch(
                        Intent.createChooser(intent, "Select File")
                    )
                    // Returning true commits this client to answering filePathCallback later. On a
                    // launch failure the callback is dropped and false tells WebView the request
                    // was not handled.
                    return true
                } catch (e: Exception) {
                    Log.e("FileChooser", "Error launching chooser", e)
                    filePathCallback = null
                    return false
                }
            }
        }
    }

    /**
     * Called for each main-frame failure. Hides the WebView and shows the status card, then either
     * schedules a reload after 3000 ms or, once retryCount reaches maxRetries, shows the retry
     * button.
     */
    private fun loadUrlWithRetry(url: String) {
        // Drops a reload still pending from an earlier failure, so two quick failures leave a
        // single timer.
        handler.removeCallbacksAndMessages(null)
        loadFailed = true
        loadingProgress.visibility = View.GONE
        stateCard.visibility = View.VISIBLE
        webView.visibility = View.GONE
        stateRetry.visibility = View.GONE

        if (retryCount < maxRetries) {
            handler.postDelayed({
                // The activity may have closed during the 3 s wait; in that case the reload is
                // skipped and the WebView is not touched.
                if (!isFinishing && !isDestroyed) {
                    retryCount++
                    loadFailed = false
                    webView.loadUrl(url)
                }
            }, 3000)
        } else {
            stateRetry.visibility = View.VISIBLE
            // The button restarts the cycle with retryCount at 0. A press waits 3 s and reloads,
            // and another failure reloads once more before the button returns.
            stateRetry.setOnClickListener {
                retryCount = 0
                loadUrlWithRetry(url)
            }
        }
    }

    /**
     * Shown from onCreate when no network is found. Retry loads the URL only if a network is now
     * present, otherwise it reopens this dialog; Cancel closes the activity.
     */
    private fun showNoInternetDialog(url: String) {
        AlertDialog.Builder(this)
            .setTitle("No Internet")
            .setMessage("Please check your connection and try again.")
            .setCancelable(false)
            .setPositiveButton("Retry") { dialog, _ ->
                if (isNetworkAvailable(this)) {
                    webView.loadUrl(url)
                } else {
                    showNoInternetDialog(url)
                }
                dialog.dismiss()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .show()
    }

    private fun showPermissionDialog(permissionsNeeded: List<String>, labels: List<String>) {
        if (permissionsNeeded.isEmpty()) return

        // Labels are joined for display: ["Microphone"] gives the title "Microphone permission
        // required", and two labels give "Microphone and Camera permission required".
        val readableTitle = labels.joinToString(" and ")
        val message = "$readableTitle permission is needed for this module to work."

        AlertDialog.Builder(this)
            .setTitle("$readableTitle permission required")
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton("Exit") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setPositiveButton("Give permission") { dialog, _ ->
                dialog.dismiss()

                // shouldShowRequestPermissionRationale is true after a denial the system will
                // still prompt for, so only those permissions are asked again. When none qualify,
                // the app settings screen opens instead.
                val missing = ArrayList<String>()

                for (perm in permissionsNeeded) {
                    val granted = ContextCompat.checkSelfPermission(this@SparkleWebActivity, perm) == PackageManager.PERMISSION_GRANTED
                    val canAsk = ActivityCompat.shouldShowRequestPermissionRationale(this@SparkleWebActivity, perm)

                    if (!granted && canAsk) {
                        missing.add(perm)
                    }
                }

                if (missing.isNotEmpty()) {
                    awaitingPermission = true
                    permissionLauncher.launch(missing.toTypedArray())
                } else {
                    openAppSettings()
                }
            }
            .show()
    }

    private fun showWebView() {
        stateCard.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    /**
     * Opens the URI twice because decoding consumes the first stream and ExifInterface needs its
     * own stream from the start. Mirrored EXIF values fall to the else branch and are not flipped.
     * A null decode result makes the width access throw, which the camera handler catches.
     */
    private fun decodeBitmap(uri: Uri): Bitmap {
        // Load bitmap
        val inputStream = contentResolver.openInputStream(uri)
        val bitmap = BitmapFactory.decodeStream(inputStream)
        inputStream?.close()

        // Read EXIF rotation
        val exifStream = contentResolver.openInputStream(uri)!!
        val exif = ExifInterface(exifStream)
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        exifStream.close()

        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            else -> {}
        }

        // With filtering on, the result is rotated by the matrix. For example, a 4000x3000 photo
        // tagged ROTATE_90 becomes 3000x4000, while ORIENTATION_NORMAL keeps the size.
        return Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.width, bitmap.height,
            matrix, true
        )
    }

    /**
     * JPEG at quality 80 keeps the string short; Base64.DEFAULT breaks lines every 76 characters,
     * and injectImageIntoWebView strips those breaks.
     */
    private fun Bitmap.toBase64(): String {
        val outputStream = ByteArrayOutputStream()
        this.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
    }

    private fun injectImageIntoWebView(base64: String) {
        // 🔥 Log only first 50 chars
        val preview = if (base64.length > 50) base64.substring(0, 50) else base64
        Log.d("CameraBase64", "Base64 (first 50 chars): $preview")

        // Removing newlines keeps the data URL on one line inside the single-quoted JavaScript
        // string; the Base64 alphabet has no quote characters that would need escaping.
        val data = "data:image/jpeg;base64," + base64.replace("\n", "")
        val js = "javascript:injectCameraImage('$data')"
        // Calls the page's injectCameraImage with the data URL. WebView calls belong on the main
        // thread, which is why the camera handler switches to Dispatchers.Main before calling
        // this.
        webView.evaluateJavascript(js, null)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_sparkle_web)

        // Pads the root view by the system bar sizes, because edge-to-edge drawing would otherwise
        // place content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }

        // Preferences file named after the package; its "languageset" entry supplies the language
        // for the drums URL and for analytics events.
        sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
        baseValues = AppConfig(this, null, null)
        stateCard = findViewById(R.id.stateCard)
        stateRetry = findViewById(R.id.stateRetry)
        loadingProgress = findViewById(R.id.loadingProgress)
        webView = findViewById(R.id.sparkleWebview)
        // URL from the launching intent, or empty; for the package names below, a fixed URL
        // replaces it.
        var url = intent.getStringExtra("url") ?: ""

        if (packageName == "learn.knitting.Crochet.step") {
            url = "https://content.example/gen/portal-console/storage/prod/author.one@mail.example/learn-knitting-module/index.html"
        } else if (packageName == "embroidery.design.app.tutorial") {
            url = "https://content.example/gen/portal-console/storage/prod/author.one@mail.example/learn-embroidery-module/index.html"
        } else if (packageName == "sing.songs.learn.singing") {
            url = "https://content.example/gen/portal-console/storage/dev/author.two@mail.example/sing-lesson-hub/"
        } else if (packageName == "jewellery.maker.making.tutorial") {
            url = "https://content.example/gen/portal-console/storage/prod/author.one@mail.example/learn-jewellery-module/index.html"
        } else if (packageName == "manga.anime.toon") {
            url = "https://content.example/gen/portal-console/storage/prod/author.three@mail.example/watch-anime-hub-v1/"
        } else if (packageName == "learn.drums.beginners") {
            // Only this module gets the saved language, defaulting to "en", plus an "&android"
            // marker in its query.
            url = "https://content.example/gen/portal-console/storage/prod/author.three@mail.example/learn-drums_sparkle-v1/?lang=" + sharedPreferences.getString("languageset", "en") + "&android"
        }
        // The string from AppConfig.buildQueryString is appended directly to whichever URL was
        // chosen.
        val url_with_params = url + baseValues.buildQueryString(this);

        // Registered here so the launcher exists before the first page can open a chooser.
        registerFileChooserLauncher()

        // The clients and the bridge are attached before loadUrl below, so the first page already
        // has its callbacks and window.Android.
        configureWebView()
        // The engine starts asynchronously; US English is set only once the init callback reports
        // SUCCESS.
        textToSpeech = TextToSpeech(this) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Set the language here if needed
                textToSpeech?.language = Locale.US
            }
        }

        Log.d("sparkleUrl", url_with_params);
        // An empty result skips loading altogether.
        if (url_with_params.isNotEmpty()) {
            if (isNetworkAvailable(this)) {
                webView.loadUrl(url_with_params)
            } else {
                showNoInternetDialog(url_with_params)
            }
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Before any page has loaded there is nothing for the page to handle, so back
                // closes the screen. Afterwards the page decides what to do, for example by
                // calling GoBackToHub.
                if (!pageLoaded) {
                    finish(); return
                }
                webView.evaluateJavascript("javascript:backButtonClickedOnDevice()", null)
            }
        })

        // Handles the result of the full-size capture started by launchCamera.
        cameraLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

                if (result.resultCode != RESULT_OK) {
                    Toast.makeText(this, "Camera cancelled", Toast.LENGTH_SHORT).show()
                    return@registerForActivityResult
                }

                // Some camera apps also return a small thumbnail under the "data" extra; it is
                // kept as the fallback if the saved file cannot be read.
                val fallbackBitmap = result.data?.extras?.get("data") as? android.graphics.Bitmap

                // Copied to a local before the coroutine starts, so the IO work uses the URI of
                // this capture.
                val uri = cameraImageUri

                // Decoding and compressing run on the IO dispatcher; each WebView or Toast call
                // switches back to Main.
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        // Try URI first
                        val bitmap = if (uri != null) {
                            // A decode or EXIF failure on the saved file is not fatal; the
                            // thumbnail is tried next.
                            try {
                                decodeBitmap(uri)
                            } catch (e: Exception) {
                                Log.w("Camera", "Failed to load from URI, will try fallback")
                                null
                            }
                        } else {
                            null
                        }

                        // Fallback if URI failed
                        val finalBitmap = bitmap ?: run {
                            Log.w("Camera", "Trying thumbnail fallback")
                            fallbackBitmap
                        }

                        // Reaching the else branch means neither source produced an image, for
                        // example when nothing was written to the URI and no thumbnail came back.
                        if (finalBitmap != null) {
                            val base64 = finalBitmap.toBase64()
                            withContext(Dispatchers.Main) {
                                injectImageIntoWebView(base64)
                            }
                        } else {
                            Log.e("Camera", "Both URI and fallback failed")
                            withContext(Dispatchers.Main) {
                                Toast.makeText(this@SparkleWebActivity, "Image capture failed", Toast.LENGTH_SHORT).show()
                            }
                        }

                    } catch (e: Exception) {
                        // Catches failures in compression or in the hand-off to the page.
                        Log.e("Camera", "Error processing image", e)
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@SparkleWebActivity, "Failed to process image", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }



    }

    /**
     * Shuts down the speech engine and releases the WebView before the activity is torn down.
     */
    override fun onDestroy() {
        filePathCallback = null
        textToSpeech?.shutdown()
        webView.destroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles request code 1001 from the framework permission API, separately from
        // permissionLauncher; only grantResults[0] is checked, and a grant starts launchCamera.
        if (requestCode == 1001) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera()
            } else {
                Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * On Q and later, checks whether the active network reports internet capability; older
     * versions read the deprecated NetworkInfo state. Any exception counts as online, so the load
     * is still attempted.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                capabilities?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                @Suppress("DEPRECATION")
                val networkInfo = connectivityManager.activeNetworkInfo
                networkInfo?.isConnectedOrConnecting == true
            }
        } catch (e: Exception) {
            true
        }
    }

    /**
     * The result handler answers filePathCallback with several URIs from clipData for a
     * multi-select, one URI from data, or null on cancel. It then clears the field so the next
     * chooser starts fresh.
     */
    private fun registerFileChooserLauncher() {
        fileChooserLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val callback = filePathCallback ?: return@registerForActivityResult
            var results: Array<Uri>? = null

            // Any result other than RESULT_OK leaves results null, which WebView treats as a
            // cancel.
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data

                // Handle multi-file selection
                val clipData = data?.clipData
                if (clipData != null) {
                    results = Array(clipData.itemCount) { i ->
                        clipData.getItemAt(i).uri
                    }
                } else {
                    // Single file
                    data?.data?.let {
                        results = arrayOf(it)
                    }
                }
            }

            callback.onReceiveValue(results)
            filePathCallback = null
        }
    }

    /**
     * Opens this app's details page, where the user can enable a permission the system no longer
     * prompts for; if that screen cannot start, the general app list opens instead.
     */
    private fun openAppSettings() {
        try {
            openingSettings = true
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        } catch (e: Exception) {
            Log.e("restartCam", "Failed to open app settings", e)
            startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
        }
    }


    fun setPermissionFlowActive(active: Boolean) {
        autoRetryEnabled = active
    }

    private var autoRetryEnabled = true

    /**
     * Creates a MediaStore image entry and passes its URI as EXTRA_OUTPUT, so the camera app
     * writes the full-size photo there; the result goes to cameraLauncher.
     */
    private fun launchCamera() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // Create values for the image
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.TITLE, "Camera Image")
                put(MediaStore.Images.Media.DESCRIPTION, "From Camera")
            }


            val uri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )

            // insert returns null when the entry cannot be created, and the capture is then
            // abandoned.
            if (uri == null) {
                Toast.makeText(this, "Unable to create image file", Toast.LENGTH_SHORT).show()
                return
            }

            cameraImageUri = uri

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // Grants read and write access on the URI to every activity that can handle the
            // capture intent, in addition to the intent flags. A failure here is only logged, and
            // the launch still goes ahead.
            try {
                packageManager
                    .queryIntentActivities(intent, 0)
                    .forEach { resolveInfo ->
                        grantUriPermission(
                            resolveInfo.activityInfo.packageName,
                            cameraImageUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                    }
            } catch (e: Exception) {
                Log.w("Camera", "Permission grant skipped: ${e.message}")
            }

            cameraLauncher.launch(intent)

        } catch (e: Exception) {
            // A missing camera app, for example, surfaces here as an exception from the launch.
            Log.e("Camera", "Error opening camera", e)
            Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Page scripts call these methods through window.Android on a WebView background thread, not
     * the main thread; download posts its toasts to the UI thread for that reason.
     */
    inner class WebAppInterface {

        @JavascriptInterface
        fun GoBackToHub() {
            Log.d("piano-less", "go back to hub called");
            // Closes this activity and returns to the screen that launched it.
            finish()
        }

        @JavascriptInterface
        fun share(base64Png: String, text: String) {
            try {
                Log.e("piano-less", "share: " + text)
                Log.e("piano-less", "base64Png: " + base64Png.take(100))
                val pureBase64 = base64Png
                // The string goes straight to Base64.decode, so it must hold plain Base64 without
                // a "data:" prefix; invalid input throws and is caught below.
                val imageBytes = Base64.decode(pureBase64, Base64.DEFAULT)

                val imagesDir = File(cacheDir, "share")
                imagesDir.mkdirs()

                // Each share overwrites the same cache file, so only the latest image is kept.
                val imageFile = File(imagesDir, "ukulele-score.png")
                imageFile.writeBytes(imageBytes)

                // The authority has to match a FileProvider entry in the manifest whose paths
                // cover cacheDir/share, otherwise getUriForFile throws.
                val authority = "${packageName}.my.package.name.provider"
                val uri = FileProvider.getUriForFile(
                    this@SparkleWebActivity,
                    authority,
                    imageFile
                )

                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/png"
                    putExtra(Intent.EXTRA_TEXT, text)
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Lets the receiving app read the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                startActivity(
                    Intent.createChooser(shareIntent, "Share your score")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )

            } catch (e: Exception) {
                // Failures are only printed; the page gets no signal back.
                e.printStackTrace()
            }
        }

        @JavascriptInterface
        fun download(base64Png: String, filename: String) {
            val context = this@SparkleWebActivity
            try {
                val imageBytes = Base64.decode(base64Png, Base64.DEFAULT)
                // Keeps only the last path segment, so "scores/a.png" becomes "a.png" and the file
                // lands directly in Downloads.
                val safeFileName = File(filename).name

                // Before Q the file is written straight into the public Downloads folder, which on
                // those versions needs the storage write permission.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val downloadsDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                    )
                    if (!downloadsDir.exists() && !downloadsDir.mkdirs()) {
                        throw IllegalStateException("Unable to create Downloads directory")
                    }
                    val outputFile = File(downloadsDir, safeFileName)
                    outputFile.writeBytes(imageBytes)
                } else {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, safeFileName)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                        // IS_PENDING 1 hides the entry from other apps until the bytes are
                        // written; it is reset to 0 at the end.
                        put(MediaStore.MediaColumns.IS_PENDING, 1)
                    }
                    val uri = contentResolver.insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        values
                    ) ?: throw IllegalStateException("Unable to create download")
                    // use closes the stream afterwards; a null stream raises the error instead of
                    // publishing an empty entry.
                    contentResolver.openOutputStream(uri)?.use { stream ->
                        stream.write(imageBytes)
                    } ?: throw IllegalStateException("Unable to open download")
                    values.clear()
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    contentResolver.update(uri, values, null, null)
                }

                // Posted to the UI thread because this method runs on the bridge thread.
                runOnUiThread {
                    Toast.makeText(context, "Saved to Downloads", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("SparkleDownload", "Failed to download image", e)
                runOnUiThread {
                    Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show()
                }
            }
        }

        @JavascriptInterface
        fun getImageFromCamera() {
            Log.d("piano-less", "get image from camera");
        }

        /**
         * Sends only the event name plus a language entry; jsonParams is logged but not parsed
         * into the bundle.
         */
        @JavascriptInterface
        fun logEvent(name: String, jsonParams: String) {

            try {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(this@SparkleWebActivity)
                val bundle = Bundle()

                // Language from preferences, or "en" when none is saved.
                bundle.putString("language", sharedPreferences.getString("languageset", "en"))

                firebaseAnalytics.logEvent(name, bundle)
                Log.e("EventChecks", "Event: $name, Params: $jsonParams")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        @JavascriptInterface
        fun setUserProperty(name: String, value: String) {

            println("User Property: $name, Value: $value")
        }

        @JavascriptInterface
        fun speak(text: String) {

            // The utterance ID is fixed, and QUEUE_FLUSH replaces anything already being spoken or
            // queued.
            val params = Bundle()
            Log.d("SpeakText", text);
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceId");

            // A new listener is set on each call; it reports the end of speech and word boundaries
            // back to the page.
            textToSpeech?.setOnUtteranceProgressListener(SpeechProgressListener(this@SparkleWebActivity))

            textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, params, "utteranceId")


        }


        @JavascriptInterface
        fun stopSpeech() {
            // Interrupts the current utterance and discards anything queued.
            textToSpeech?.stop()
        }

        /**
         * Engine callbacks arrive off the main thread, so each one posts its JavaScript call onto
         * the WebView.
         */
        inner class SpeechProgressListener(
            private val activity: SparkleWebActivity
        ) : UtteranceProgressListener() {

            override fun onStart(utteranceId: String?) {
            }

            /**
             * Completion and error both call onNativeSpeechEnd, so the page gets one end signal
             * either way.
             */
            override fun onDone(s: String?) {
                activity.webView.post {
                    activity.webView.evaluateJavascript(
                        "window.onNativeSpeechEnd()",
                        null
                    )
                }
            }

            override fun onError(s: String?) {
                activity.webView.post {
                    activity.webView.evaluateJavascript(
                        "window.onNativeSpeechEnd()",
                        null
                    )
                }
            }

            // This is the key method for word-by-word highlighting!
            override fun onRangeStart(
                utteranceId: String?,
                start: Int,
                end: Int,
                frame: Int
            ) {
                // start = character index where the word starts
                // end = character index where the word ends

                activity.webView.post {
                    // Passes the start offset and the length. For "Hello world", the second word
                    // gives start 6 and end 11, so the page receives onNativeSpeechBoundary(6, 5).
                    activity.webView.evaluateJavascript(
                        "window.onNativeSpeechBoundary($start, ${end - start})",
                        null
                    )
                }
            }
        }
    }
}
