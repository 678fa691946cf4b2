/*
 * Resolves a device identifier, checks a mobile number and asks the server through Retro to send
 * an OTP for it. On create it requests phone-state permission on newer Android versions and reads
 * the phone's device ID, falling back to ANDROID_ID or a fixed string. The continue button shows a
 * blocking progress dialog and checks the number locally, and only a number that passes reaches
 * the network call. Success opens OTPActivity with the number and closes this screen; failure
 * keeps the user here with a message.
 */
package com.ps.perfectotc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.ps.perfectotc.Entities.OtpSend;
import com.ps.perfectotc.Interface.Retro;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MobileActivity extends AppCompatActivity {
    AppCompatButton continueButton;
    TextInputEditText mobileText;
    String deviceIdentifier;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);

        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // requestPermissions returns without waiting for the user's answer, so the lookup below
        // runs with the permission as it stands now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                givePermission();
            }
        }
        try {
            // If getDeviceId returns null, toUpperCase throws and control goes to the catch block,
            // so a null ID also ends in the ANDROID_ID fallback.
            deviceIdentifier = tManager.getDeviceId().toUpperCase();
            if (deviceIdentifier.isEmpty()) {
                deviceIdentifier = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            }
        } catch (Exception e) {
            // "No_id" is used only when ANDROID_ID itself is null.
            if (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
                deviceIdentifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            } else {
                deviceIdentifier = "No_id";
            }
            Log.d("DeviceId", e.getLocalizedMessage());
        }


        mobileText = findViewById(R.id.mobile_input);
        continueButton = findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progress = new ProgressDialog(MobileActivity.this);
                progress.setMessage("Wait while loading...");
                progress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
                // The user cannot cancel the dialog, so every branch below has to dismiss it.
                progress.setCancelable(false);
                progress.show();

                // Only emptiness and an exact length of 10 once trimmed are checked. The characters
                // are not checked to be digits.
                if (mobileText.getText() == null || mobileText.getText().toString().isEmpty()) {
                    Toast.makeText(MobileActivity.this, "Please enter mobile no.!", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                } else if (mobileText.getText().toString().trim().length() != 10) {
                    Toast.makeText(MobileActivity.this, "Please enter valid mobile no.!", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                } else {
                    // Context.getDrawable(int) exists from API 21, so older versions keep the
                    // current background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        continueButton.setBackground(getDrawable(R.drawable.btn_rounded_green));
                    }
                    // The trimmed number is sent, the same value the length check measured.
                    Retro.get().sendOTP(mobileText.getText().toString().trim(), "otc","send",new Callback<OtpSend>() {
                        @Override
                        public void success(OtpSend mainResponse, Response response) {
                            // The same trimmed number goes on as current_number, and finishing
                            // removes this screen from the back stack.
                            intent = new Intent(MobileActivity.this, OTPActivity.class);
                            intent.putExtra("current_number", mobileText.getText().toString().trim());
                            startActivity(intent);
                            finish();
                            progress.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(MobileActivity.this, "Failed to send OTP!", Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity directly instead of the default back handling.
        finish();
    }

    /**
     * Asks for phone state and both storage permissions together under request code 1001; below
     * API 23 nothing is requested.
     */
    private void givePermission() {
        //check the android os version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //permissions we are requesting
            String[] permission = {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            requestPermissions(permission, 1001);
        }
    }
}
