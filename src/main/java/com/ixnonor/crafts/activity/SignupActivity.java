/*
 * Shows a portrait sign-up form and, when its button is pressed, validates the email and user name
 * and then posts a signup request through Ion. The button is disabled while the request runs. It
 * is re-enabled after a validation or network failure, each of which also shows a toast. A
 * completed request closes the activity.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jump.rope.training.R;


public class SignupActivity extends AppCompatActivity {
    /**
     * Bound in onCreate; they must be set before submitSignup or validateInputs runs.
     */
    EditText userNameInput,firstNameInput,lastNameInput,addressInput,emailInput,mobileInput,passwordInput,confirmPasswordInput;
    Button signupButton;
    TextView loginLink;
    /**
     * Rebuilt on each submission from the trimmed first and last names joined by a space, so "Ann"
     * and "Lee" give "Ann Lee".
     */
    String fullName;
    String userName;

    /**
     * Shared failure path for validation and network errors; re-enabling the button lets the user
     * submit again.
     */
    public void onSignupFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();

        signupButton.setEnabled(true);
    }
    public void submitSignup() {

        // Validation runs first, so an invalid form neither disables the button nor sends
        // anything.
        if (!validateInputs()) {
            onSignupFailed();
            return;
        }

        // Kept disabled until the callback runs, so further taps do not post again while the
        // request is pending.
        signupButton.setEnabled(false);

        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String reEnterPassword = confirmPasswordInput.getText().toString().trim();
        String fn = firstNameInput.getText().toString().trim();
        String ln = lastNameInput.getText().toString().trim();
        String un = userNameInput.getText().toString().trim();

        userName = un;
        fullName = fn + " " + ln;
        // Each parameter is a one-element list, as setBodyParameters takes a map of lists; the
        // user name is sent under the categoryRequest key.
        Map<String,List<String>> postParams = new HashMap<>();
        postParams.put("action",Arrays.asList("signup"));
        postParams.put("categoryRequest",Arrays.asList( un));
        postParams.put("email",Arrays.asList( email));

        // The newsletter value is "1" when the checkbox is ticked and "0" otherwise.
        if (((CheckBox) findViewById(R.id.checkbox_verify)).isChecked()) {
            postParams.put("newsletter", Arrays.asList("1"));
        } else {
            postParams.put("newsletter", Arrays.asList("0"));
        }
        postParams.put("appname",Arrays.asList(getPackageName()));

        String urlString = "https://signup.example/otherapps/videoFeeds/makeup_json.php";

        // Sends the form with a custom header whose value comes from a string resource, and parses
        // the reply as a JSON object.
        Ion.with(getApplicationContext())
                .load("POST", urlString)
                 .setHeader("bolton", getString(R.string.colour))
                .setBodyParameters(postParams)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    // On failure the form stays open so the user can retry; otherwise the
                    // activity closes without looking at the result. Each step has its own try,
                    // so a failed button update still lets finish() run.
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            onSignupFailed();
                            return;
                        }
                        try {
                            signupButton.setEnabled(true);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Checks only the email and user name, setting or clearing each field's error so that both
     * problems show at once instead of stopping at the first.
     */
    public boolean validateInputs() {
        boolean valid = true;

        // The user name and email are trimmed, as the submitted values are, so a name of just
        // spaces is rejected.
        String un = userNameInput.getText().toString().trim();
        String fn = firstNameInput.getText().toString();
        String ln = lastNameInput.getText().toString();
        String address = addressInput.getText().toString();
        String email = emailInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        String reEnterPassword = confirmPasswordInput.getText().toString();
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError("enter a valid email address");
            valid = false;
        } else {
            // Clearing the error removes a message left by an earlier failed attempt.
            emailInput.setError(null);
        }

        if (un.isEmpty()) {
            userNameInput.setError("Cannot be empty");
            valid = false;

        } else {
            userNameInput.setError(null);
        }
        return valid;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The orientation is fixed before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        userNameInput = (EditText)findViewById(R.id.user_name);
        firstNameInput = (EditText)findViewById(R.id.input_name);
        lastNameInput = (EditText)findViewById(R.id.input_second_name);
        addressInput = (EditText)findViewById(R.id.input_address);
        emailInput = (EditText)findViewById(R.id.input_email);
        mobileInput = (EditText)findViewById(R.id.input_mobile);
        passwordInput = (EditText)findViewById(R.id.input_password);
        confirmPasswordInput = (EditText)findViewById(R.id.input_reEnterPassword);
        signupButton = (Button)findViewById(R.id.btn_signup);
        loginLink = (TextView)findViewById(R.id.link_login);
        // Each tap runs the full validate-then-submit flow.
        signupButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        submitSignup();
                    }
                }
        );
    }
}
