/*
 * Runs a Google sign-in or sign-out through Firebase Auth and then closes itself; the dataAction
 * extra read in onCreate picks which one. Sign-in opens the Google picker, receives its result in
 * onActivityResult and exchanges the ID token for a Firebase credential. On success it saves the
 * user's name and email in the package-named SharedPreferences and routes by the fromWhichPage
 * extra. Sign-out clears Google, Firebase and those two preference keys. onCreate must set
 * firebaseAuth and googleSignInClient before either path runs.
 */
package com.ixnonor.crafts.fragment.newAI

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.ixnonor.crafts.activity.MainActivity
import jump.rope.training.R

class NewLoginActivity : AppCompatActivity() {
    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Tags the sign-in launch so onActivityResult can pick out its result; both places must use
     * this same value.
     */
    private val signInRequestCode = 1000

    private fun handleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when Google sign-in failed or was cancelled, and the
            // catch below turns that into a toast.
            val account = task.getResult(ApiException::class.java)
            // The token exists only because onCreate asked for it with the web client ID; a null
            // token takes the cancelled branch.
            val idToken = account?.idToken
            if (idToken != null) {
                val credential = GoogleAuthProvider.getCredential(idToken, null)
                // Completion is asynchronous, so the activity stays open until onSignInComplete
                // finishes it.
                firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener { onSignInComplete(this, it) }
            } else {
                Toast.makeText(this, "ID token is null", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        } catch (e: ApiException) {
            // A user backing out of the picker gets its own message; every other status code is
            // logged with its number.
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                Toast.makeText(this, "Sign-in cancelled", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Sign in failed", Toast.LENGTH_SHORT).show()
                Log.e("signIn", "failed reason: " + e.statusCode)
            }
            finish()
        }
    }



    /**
     * Runs when the Firebase credential sign-in completes; a failed task sets RESULT_CANCELED and
     * closes the screen.
     */
    private fun onSignInComplete(activity: NewLoginActivity, task: Task<*>) {
        if (task.isSuccessful) {
            val user = activity.firebaseAuth.currentUser
            Toast.makeText(activity, "Signed in as: ${user?.displayName}", Toast.LENGTH_SHORT).show()
            // Name and email are stored under userDisplayName and userEmailId in the file named
            // after the package; onSignOutComplete removes the same two keys.
            activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit().putString("userDisplayName", user?.displayName).apply()
            activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit().putString("userEmailId", user?.email).apply()
            Log.e("UserDatas","Name: "+ user?.displayName + ", emailId: "+ user?.email)

            // The caller receives status "signInSuccess" with RESULT_OK before any routing
            // happens.
            val intent = Intent().apply { putExtra("status", "signInSuccess") }
            activity.setResult(RESULT_OK, intent)

            val fromWhichPage = activity.intent.getStringExtra("fromWhichPage")
            Log.e("UserDatas", "fromWhichPage: " + fromWhichPage)

            // Routing example: "foodLogger" restarts MainActivity with showCalorieTracker=true in
            // a fresh task. "fromSettings", null or any unknown value just finishes back to the
            // caller.
            when (fromWhichPage) {
                "ketoNewAssistant" -> {
                    // ✅ Open MainActivity and directly show ketoNewAssistant page
                    val mainIntent = Intent(activity, MainActivity::class.java).apply {
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so
                        // MainActivity starts as its only activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra("openNewAssistant", true)
                    }
                    activity.startActivity(mainIntent)
                    activity.finish()
                }
                "foodLogger" -> {
                    // ✅ Open MainActivity and directly show showCalorieTracker page
                    val mainIntent = Intent(activity, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra("showCalorieTracker", true)
                    }
                    activity.startActivity(mainIntent)
                    activity.finish()
                }
                "fromSettings" -> {
                    activity.finish()
                }
                else -> {
                    // ✅ Default: Return to preceding screen
                    activity.finish()
                }
            }
        } else {
            activity.setResult(RESULT_CANCELED)
            activity.finish()
        }
    }


    private fun startSignInIntent() {
        val signInIntent: Intent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, signInRequestCode)
    }

    private fun startGoogleSignOut() {
        val activity = this
        // Passing the activity scopes the listener to its lifecycle, so the listener is removed
        // when the activity stops.
        googleSignInClient.signOut().addOnCompleteListener(activity) {
            onSignOutComplete(activity, it)
        }
    }

    private fun onSignOutComplete(activity: NewLoginActivity, task: Task<Void?>) {
        // Firebase sign-out and the preference removal follow the Google sign-out, so both
        // accounts and the cached name and email are cleared together.
        activity.firebaseAuth.signOut()
        activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit().remove("userDisplayName").apply()
        activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit().remove("userEmailId").apply()

        val fromWhichPage = activity.intent.getStringExtra("fromWhichPage")
        Toast.makeText(activity, "Signed out successfully", Toast.LENGTH_SHORT).show()
        val intent = Intent().apply { putExtra("status", "signOutSuccess") }
        activity.setResult(RESULT_OK, intent)

        // equals on a nullable String returns false for null, so a missing extra takes the plain
        // finish path.
        if (fromWhichPage.equals("fromAIPage")) {
            val mainIntent = Intent(activity, MainActivity::class.java).apply {
                // Clears the back stack and starts MainActivity fresh, so no screen from the
                // earlier flow stays behind it.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            activity.startActivity(mainIntent)
            activity.finish()
        } else {
            activity.finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored here once the superclass has seen them.
        if (requestCode == signInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_new_login)
        firebaseAuth = FirebaseAuth.getInstance()

        // Asks for the default profile, the email and an ID token scoped to default_web_client_id;
        // GoogleAuthProvider needs that token.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(getString(R.string.default_web_client_id))
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        val dataAction = intent.getStringExtra("dataAction")
        if (dataAction == "signIn") {
            // Skipping this on recreation avoids launching a second picker; the pending result
            // still arrives through onActivityResult.
            if (savedInstanceState == null) startSignInIntent()
        } else if (dataAction == "signOut") {
            // Sign-out has no savedInstanceState check, so it runs again if the activity is
            // recreated before it finishes.
            startGoogleSignOut()
        } else {
            // Any other or missing action closes the screen at once without setting a result.
            finish()
        }
    }

}
