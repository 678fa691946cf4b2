/*
 * Collects name, email and branch code for the mobile number passed in, then chains three server
 * calls: look up the branch, register with the division and dealer that lookup returned, and fetch
 * the new user's record. The record is written through UsersDao and HomeActivity starts with the
 * mobile number; the activity finishes only after that full success. One progress dialog covers
 * the whole chain, and each failure path dismisses it and shows a toast, leaving the form filled
 * for another try.
 */
package com.ps.perfectotc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.ps.perfectotc.Dao.UsersDao;
import com.ps.perfectotc.Entities.Division;
import com.ps.perfectotc.Entities.Registration;
import com.ps.perfectotc.Entities.User;
import com.ps.perfectotc.Interface.Retro;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers a number that has no account: name, email and branch code. The branch gives the
 * division and dealer; once registered, the user is fetched, stored and HomeActivity opens.
 */
public class RegistrationActivity extends AppCompatActivity {
    TextInputEditText nameText, emailText, branchText;
    AppCompatButton registerButton;
    /**
     * Both are set once from the launching intent in onCreate and are read later by register and
     * by the user fetch.
     */
    String mobile, deviceIdentifier;
    /**
     * Created only when the fetched user is about to be stored.
     */
    UsersDao usersDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // The device id that OTPActivity found, so the stored user matches later lookups.
        deviceIdentifier = getIntent().getStringExtra("device_id");
        mobile = getIntent().getStringExtra("mobile");
        nameText = findViewById(R.id.name_input);
        emailText = findViewById(R.id.email_input);
        branchText = findViewById(R.id.branch_input);
        registerButton = findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a field holding only spaces count as empty in the check below.
                final String name = nameText.getText().toString().trim();
                final String email = emailText.getText().toString().trim();
                final String branch = branchText.getText().toString().trim();
                if (name.isEmpty() || email.isEmpty() || branch.isEmpty()) {
                    Toast.makeText(RegistrationActivity.this, "Please fill all details!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Not cancelable, so the back key cannot close it while the requests run. Every
                // branch of every callback below must dismiss it, or it stays on screen.
                final ProgressDialog progress = new ProgressDialog(RegistrationActivity.this);
                progress.setMessage("Wait while loading...");
                progress.setCancelable(false);
                progress.show();

                // First step: only the branch code is looked up. A reply whose division name is
                // null means an unknown branch; in SignInTest, XX99 is refused this way, while
                // BR02 gives South Division and dealer DL200.
                Retro.licGyan().checkbranch("check_branch", branch, new Callback<Division>() {
                    @Override
                    public void success(Division division, Response response) {
                        if (division.getDivision_name() == null) {
                            Toast.makeText(RegistrationActivity.this, "Please enter valid branch code!", Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                        } else {
                            // The same progress dialog is handed on so that the later steps
                            // dismiss it.
                            register(name, email, branch, division, progress);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(RegistrationActivity.this, "Failed to check branch!", Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Second step: sends the division's dealer code and name with the fixed soft type "otc" and
     * the request type "registration", plus the mobile number and device id from the intent.
     */
    private void register(String name, String email, String branch, Division division, final ProgressDialog progress) {
        Retro.licGyan().registration(name, email, mobile, branch, division.getDealer_code(), division.getDivision_name(),
                "otc", "registration", deviceIdentifier, new Callback<Registration>() {
                    @Override
                    public void success(Registration registration, Response response) {
                        // The literal comes first, so a null msg counts as a failure instead of
                        // throwing; any reply other than exactly "registered" is refused.
                        if (!"registered".equals(registration.getMsg())) {
                            Toast.makeText(RegistrationActivity.this, "Failed to register!", Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                            return;
                        }
                        // As OTPActivity does for a known number: fetch the user, store it, open home.
                        Retro.licGyan().getData(deviceIdentifier, mobile, "get_info", new Callback<User>() {
                            @Override
                            public void success(User user, Response response) {
                                // The local row uses the server's values for every field,
                                // including the device id it returns, so a later readUser by
                                // device id finds it.
                                usersDao = new UsersDao(RegistrationActivity.this);
                                // The insert result is only logged. Home opens whatever the insert
                                // returns.
                                Log.e("INSERTED", "" + usersDao.insertUser(user.getUserName(), user.getUserEmail(), user.getUserMobile(),
                                        user.getDivisionCode(), user.getBranchCode(), user.getDealerCode(),
                                        user.getDeviceId(), user.getValidity(), user.getRegDate(), user.getFullDate()));
                                progress.dismiss();
                                Intent intent = new Intent(RegistrationActivity.this, HomeActivity.class);
                                intent.putExtra("mobile", mobile);
                                startActivity(intent);
                                // Finishing removes the form from the back stack, so back from
                                // home does not return to it.
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The server has already answered "registered" here, but nothing
                                // is stored locally; the form stays open.
                                Toast.makeText(RegistrationActivity.this, "Failed to verify device !", Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(RegistrationActivity.this, "Failed to register!", Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                });
    }
}
