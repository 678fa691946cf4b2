/*
 * Runs the one-time-password step for the mobile number passed in as the "current_number" extra.
 * On creation it works out a device identifier, fills the number field and starts a two-minute
 * countdown. The resend button asks the server for a new code and restarts that countdown. The
 * verify button sends the typed code with the device identifier, and the reply picks the next
 * screen: a known account on this or a new device is fetched, stored locally through UsersDao and
 * welcomed in a dialog leading to HomeActivity, while any other reply opens RegistrationActivity.
 */
package com.ps.perfectotc;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.ps.perfectotc.Dao.UsersDao;
import com.ps.perfectotc.Entities.OtpMatch;
import com.ps.perfectotc.Entities.OtpSend;
import com.ps.perfectotc.Entities.User;
import com.ps.perfectotc.Interface.Retro;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OTPActivity extends AppCompatActivity {

    /**
     * Replaced with a new instance on each countDownTimer() call; the old one has to be cancelled
     * first, or both keep writing to the countdown label.
     */
    CountDownTimer countDownTimer;
    TextInputEditText mobileText, otpText;
    Button verifyButton, resButton;
    /**
     * Set by the first back press and cleared by a delayed task two seconds later; a second press
     * while it is set sends the task to the background.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Number taken from the launching intent; the send, match and user lookup requests all use it,
     * and it is passed on to the registration and home screens.
     */
    String mobile;
    TextView countDown, content;
    Intent intent;
    ImageButton changeMobile;
    Dialog dialog;
    /**
     * Message for the info dialog, written by the verify callbacks just before
     * showCustomDialogInfo reads it.
     */
    String contentText;
    UsersDao usersDao;
    /**
     * Upper-cased telephony device id, else ANDROID_ID, else the fixed "No_id"; sent with the OTP
     * match and the user lookup.
     */
    String deviceIdentifier;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // On API 26 and above, READ_PHONE_STATE is requested when it is not granted. The request
        // does not block, so the device id read below runs before the user answers; without the
        // grant that read throws, and the catch block uses ANDROID_ID instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                givePermission();
            }
        }
        try {
            // A null device id makes toUpperCase throw, which also lands in the catch block; an
            // empty one falls back to ANDROID_ID here.
            deviceIdentifier = telephonyManager.getDeviceId().toUpperCase();

            if (deviceIdentifier.isEmpty()) {
                deviceIdentifier = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            }


        } catch (Exception e) {

            // When ANDROID_ID is null, the string "No_id" is used, so the null check in the verify
            // handler passes and the server receives that string.
            if (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
                deviceIdentifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            } else {
                deviceIdentifier = "No_id";
            }

            Log.d("DeviceId", e.getLocalizedMessage());
        }
        mobileText = findViewById(R.id.mobile_input);
        otpText = findViewById(R.id.otp_input);
        changeMobile = findViewById(R.id.change_button);
        verifyButton = findViewById(R.id.verify_button);
        resButton = findViewById(R.id.resend_button);
        countDown = findViewById(R.id.text_countdown);

        intent = getIntent();
        mobile = intent.getStringExtra("current_number");


        mobileText.setText(mobile);

        changeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to MobileActivity and finishes this screen, so a back press from there
                // does not return to this number's code entry.
                intent = new Intent(OTPActivity.this, MobileActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Starts the two-minute countdown shown in the label; it only updates the text and does
        // not enable or disable any button.
        countDownTimer();


        resButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progress = new ProgressDialog(OTPActivity.this);
                progress.setMessage("Wait while loading...");
                progress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
                progress.setCancelable(false);
                progress.show();

                // The "send" action asks the server for a new code for the same number; the
                // success toast appends the server's error message field as returned.
                Retro.get().sendOTP(mobile, "otc", "send", new Callback<OtpSend>() {
                    @Override
                    public void success(OtpSend send, Response response) {
                        Toast.makeText(OTPActivity.this, "OTP send again!" + send.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(OTPActivity.this, "OTP send failed!" + error.toString(), Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                });
                // The countdown restarts at once without waiting for the send to succeed;
                // cancelling first keeps the old timer from overwriting the label.
                countDownTimer.cancel();

                countDownTimer();


            }
        });


        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-cancellable progress dialog covers the screen until one of the branches
                // below dismisses it; the failure and exception paths dismiss it too.
                final ProgressDialog progress = new ProgressDialog(OTPActivity.this);
                progress.setTitle("Loading");
                progress.setMessage("Wait while loading...");
                progress.setCancelable(false);
                progress.show();
                if (deviceIdentifier != null) {
                    try {
                        // The "match1" action checks the typed code and the device identifier
                        // together; the field is read at click time, so an empty field is sent as
                        // an empty string.
                        Retro.get().matchOTP(mobile, "otc", otpText.getText().toString(), "match1", deviceIdentifier, new Callback<OtpMatch>() {

                            @Override
                            public void success(OtpMatch otpMatch, Response response) {

                                Log.e("OUTPUT", deviceIdentifier);

                                // Non-null data means the server answered the match; only the
                                // exact text "OTP Match" counts as a correct code, and msg then
                                // chooses between a known device, a changed device and a new user.
                                if (otpMatch.getData() != null) {

                                    if (otpMatch.getData().equals("OTP Match")) {

                                        if (otpMatch.getMsg().equals("same_device")) {

                                            // The "get_info" lookup returns the stored profile,
                                            // whose ten fields are copied into the local table
                                            // through UsersDao before the welcome dialog is shown.
                                            Retro.licGyan().getData(deviceIdentifier, mobile, "get_info", new Callback<User>() {
                                                @Override
                                                public void success(User user, Response response) {

                                                    Log.e("SAME SUCCESS", "+++++++" + user.getUserName() + user.getUserEmail() + user.getUserMobile() + user.getDivisionCode() +
                                                            user.getBranchCode() + user.getDealerCode() + user.getDeviceId() + user.getValidity() + user.getRegDate() + user.getFullDate());

                                                    usersDao = new UsersDao(OTPActivity.this);

                                                    Log.e("INSERTED", "" + usersDao.insertUser(user.getUserName(), user.getUserEmail(), user.getUserMobile(),
                                                            user.getDivisionCode(), user.getBranchCode(), user.getDealerCode(),
                                                            user.getDeviceId(), user.getValidity(), user.getRegDate(), user.getFullDate()));
                                                    // Set before showCustomDialogInfo, which reads this
                                                    // field for the dialog text.
                                                    contentText = "Welcome back to Perfect OTC";
                                                    progress.dismiss();
                                                    showCustomDialogInfo();


                                                }

                                                @Override
                                                public void failure(RetrofitError error) {

                                                    Toast.makeText(OTPActivity.this, "Failed to verify device !", Toast.LENGTH_SHORT).show();
                                                    progress.dismiss();
                                                }
                                            });

                                        } else if (otpMatch.getMsg().equals("device_change")) {

                                            // Same lookup and local insert as the same-device
                                            // branch; only the log tag, the message and the
                                            // failure toast differ.
                                            Retro.licGyan().getData(deviceIdentifier, mobile, "get_info", new Callback<User>() {
                                                @Override
                                                public void success(User user, Response response) {

                                                    Log.e("CHANGE SUCCESS", user.getUserName() + user.getUserEmail() + user.getUserMobile() + user.getDivisionCode() +
                                                            user.getBranchCode() + user.getDealerCode() + user.getDeviceId() + user.getValidity() + user.getRegDate() + user.getFullDate());

                                                    usersDao = new UsersDao(OTPActivity.this);

                                                    Log.e("INSERTED !", "" + usersDao.insertUser(user.getUserName(), user.getUserEmail(), user.getUserMobile(),
                                                            user.getDivisionCode(), user.getBranchCode(), user.getDealerCode(),
                                                            user.getDeviceId(), user.getValidity(), user.getRegDate(), user.getFullDate()));

                                                    contentText = "Congratulation Your device has been changed !";
                                                    progress.dismiss();
                                                    showCustomDialogInfo();

                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    Toast.makeText(OTPActivity.this, "Failed to change your device !", Toast.LENGTH_SHORT).show();

                                                    progress.dismiss();
                                                }
                                            });


                                        } else {
                                            // Any other msg is treated as a number with no
                                            // account, and the number and device id are passed
                                            // on for registration.
                                            Intent intent = new Intent(OTPActivity.this, RegistrationActivity.class);
                                            intent.putExtra("mobile", mobile);
                                            intent.putExtra("device_id", deviceIdentifier);
                                            startActivity(intent);
                                            progress.dismiss();
                                            finish();
                                            Log.e("NOT EXIST", otpMatch.getMsg());
                                        }


                                    } else {
                                        // Data that is present but differs from "OTP Match" is
                                        // treated as a wrong code.
                                        Toast.makeText(OTPActivity.this, "Please enter valid OTP !", Toast.LENGTH_SHORT).show();
                                        progress.dismiss();

                                    }


                                } else if ("OTP doesn't match".equals(otpMatch.getError())) {

                                    // With no data, an error equal to "OTP doesn't match" still
                                    // means a wrong code; any other reply falls to the generic
                                    // message below.
                                    Toast.makeText(OTPActivity.this, "Please enter valid OTP !", Toast.LENGTH_SHORT).show();
                                    progress.dismiss();

                                } else {
                                    Toast.makeText(OTPActivity.this, "Something Goes Wrong !", Toast.LENGTH_SHORT).show();
                                    progress.dismiss();
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {

                                // Network and conversion failures from Retrofit end up here, with
                                // the error text appended to the toast.
                                Toast.makeText(OTPActivity.this, "Failed to match OTP !" + error.toString(), Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                            }
                        });
                    } catch (Exception exception) {
                        // Catches exceptions thrown while building or queuing the call, not those
                        // inside the callbacks, which run later.
                        Toast.makeText(OTPActivity.this, "Something Wrong=>" + exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        progress.dismiss();
                    }

                } else {
                    // Reached only when deviceIdentifier is null, so no request is sent.
                    progress.dismiss();
                    Toast.makeText(OTPActivity.this, "Can't Identify Device\nContact Customer Support", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    @Override
    public void onBackPressed() {

        // On a second press within two seconds, moveTaskToBack keeps the activity alive in the
        // background rather than finishing it.
        if (doubleBackToExitPressedOnce) {
            moveTaskToBack(true);
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please press again to exit", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so presses further apart each only show the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;

            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its ticks no longer update the label of a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void countDownTimer() {

        // Runs for 120000 ms with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {


                // Formats the remaining time as mm:ss. For 95000 ms, toMinutes gives 1, and
                // toSeconds gives 95, with 95 % 60 = 35, so the label reads 01:35.
                countDown.setText(String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));

            }

            @Override
            public void onFinish() {

                // The last tick can land above zero, so the finished state is written out
                // explicitly.
                countDown.setText("00:00");

            }

        };

        countDownTimer.start();
    }


    private void givePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

        {
            // Asks for phone state and storage access together under request code 1001.
            this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1001);
        }
    }


    public void showCustomDialogInfo() {

        // A new Dialog is built on each call and kept in the field so the button listener can
        // dismiss it.
        dialog = new Dialog(OTPActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // Copies the window's current attributes and changes only width and height to
        // WRAP_CONTENT; the result is applied after show().
        lp.copyFrom(dialog.getWindow().getAttributes());
        content = dialog.findViewById(R.id.content);


        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        content.setText(contentText);

        dialog.findViewById(R.id.bt_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens HomeActivity with the number and finishes this screen; the dialog is
                // cancelable, so closing it without the button leaves the user on this screen.
                Intent intent = new Intent(OTPActivity.this, HomeActivity.class);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);


    }
}
