/*
 * Start screen that, once the phone-state permission is granted, works out a device identifier,
 * looks up the locally stored user for it, and moves on after two seconds. With no stored user it
 * opens MobileActivity; otherwise it asks the server for that user's details, writes them back
 * through UsersDao, and opens HomeActivity with the stored mobile number. onResume checks
 * permission each time the screen returns. A denied prompt leads to a dialog that either asks
 * again or opens the app's settings page, and the timer field keeps the lookup from running twice.
 */
package com.ps.perfectotc;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ps.perfectotc.Dao.UsersDao;
import com.ps.perfectotc.Entities.User;
import com.ps.perfectotc.Interface.Retro;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WelcomeActivity extends AppCompatActivity {


    /**
     * Uppercased id from TelephonyManager.getDeviceId(), else ANDROID_ID, else "No_id"; it keys
     * both the local lookup and the server call.
     */
    String deviceIdentifier;
    static SharedPreferences preferences;
    static SharedPreferences.Editor preferencesEditor;

    /**
     * Created once run() gets past its guards; non-null means the lookup and navigation are
     * already set up for this activity.
     */
    Timer timer;

    Intent intent;
    UsersDao usersDao;
    /**
     * User read from the local table by device; its mobile is what HomeActivity receives, even
     * after a server refresh.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

    }

    /**
     * Runs on first show and on every return, such as from the permission prompt or the settings
     * page, so permission is checked again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (check()){
            run();
        }else {
            Toast.makeText(this, "Give All Permission", Toast.LENGTH_SHORT).show();
        }
    }

    public void run() {

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The permission guard is repeated here because run() is also reached from the permission
        // result callback. After a grant at the prompt, the onResume that follows reaches it
        // again; a timer already set means it has run, so only the first call goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                return;
            }
        }
        if (timer != null){
            return;
        }

        try {
            // Any exception in this block, whether from getDeviceId() or from isEmpty() while
            // deviceIdentifier is still null, switches to ANDROID_ID, or to "No_id" when that is
            // null.
            if (telephonyManager.getDeviceId() != null) {
                deviceIdentifier = telephonyManager.getDeviceId().toUpperCase();
            }
            if (deviceIdentifier.isEmpty()) {
                deviceIdentifier = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID).toUpperCase();
            }
        } catch (Exception ex) {
            if (Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID) != null) {
                deviceIdentifier = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID).toUpperCase();
            }else {
                deviceIdentifier = "No_id";
            }
            Log.d("DeviceId",ex.getLocalizedMessage());
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();

        timer = new Timer();
        usersDao = new UsersDao(this);
        // Null when no row or more than one row matches this device, which sends the user to
        // MobileActivity.
        user = usersDao.readUser(deviceIdentifier);

        if (user == null){

            // The 2000 ms delay runs on the timer's own thread, and finish() removes this screen
            // so back does not return to it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    intent = new Intent(WelcomeActivity.this, MobileActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);

        }else {

            // The server call and the two-second timer run independently: HomeActivity may open
            // before success() has updated the stored row, and a failure only shows a toast.
            Retro.licGyan().getData(deviceIdentifier, user.getUserMobile(), "get_info", new Callback<User>() {
                @Override
                public void success(User u, Response response) {

                    usersDao = new UsersDao(WelcomeActivity.this);
                    // The device passed is the one the server returned, and updateUser matches on
                    // it, so a different device id in the reply updates no row.
                    usersDao.updateUser(u.getUserName(), u.getUserEmail(), u.getUserMobile(), u.getDivisionCode(),
                            u.getBranchCode(), u.getDealerCode(), u.getDeviceId(), u.getValidity(), u.getRegDate(), u.getFullDate());

                }

                @Override
                public void failure(RetrofitError error) {

                    Toast.makeText(WelcomeActivity.this, "Failed to verify device !", Toast.LENGTH_SHORT).show();

                }
            });


            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                    // Reads the mobile of the user loaded before the call, not the refreshed u.
                    intent.putExtra("mobile", user.getUserMobile());
                    intent.putExtra("current", 1);
                    startActivity(intent);
                    finish();
                }
            }, 2000);

        }


    }

    /**
     * Requests all three permissions with code 1001 but decides only on READ_PHONE_STATE. It never
     * calls run() itself: onResume does when it returns true, and run() goes on only once.
     */
    public boolean check(){

        boolean permission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                permission = false;
            }

        }

        return permission;

    }

    /**
     * Asks again for the same three permissions under code 1001, so the answer returns to
     * onRequestPermissionsResult; below Android M it does nothing.
     */
    private void givePermission(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001){

            boolean state = false;

            // Only READ_PHONE_STATE's result decides, as in check().
            for (int i = 0; i < grantResults.length; i++){

                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) state = (grantResults[i] == PackageManager.PERMISSION_GRANTED);

            }

            if (state){
                run();
            }else {

                Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
                // Only the last permission's rationale flag counts.
                // False after a denial means further prompts will not be shown, so the user is
                // sent to the settings screen instead.
                boolean rationale = false;

                for (String permission : permissions){
                    rationale = shouldShowRequestPermissionRationale(permission);
                }

                if (rationale){

                    showCustomDialogWarning();

                }
                else {

                    showSettingDialogWarning();

                }

            }

        }
    }

    @Override
    public void onBackPressed() {

        finish();

    }

    // The timer's thread ends here, and a task still waiting (after back) never opens a screen.
    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * Non-cancelable, so its button is the only way out: it closes the dialog and shows the
     * permission prompt again.
     */
    public void showCustomDialogWarning(){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_warning);
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // lp starts from the dialog window's current attributes, so only width and height change
        // when it is applied after show().
        lp.copyFrom(dialog.getWindow().getAttributes());

        TextView content = dialog.findViewById(R.id.content);

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.findViewById(R.id.bt_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                givePermission();

            }
        });

        content.setText("Please give all permissions to access this app !");

        dialog.show();
        dialog.getWindow().setAttributes(lp);


    }

    /**
     * Shown when the system will no longer prompt; its button opens this app's details page in
     * system settings, and coming back triggers onResume and check() again.
     */
    public void showSettingDialogWarning(){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_warning);
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        TextView content = dialog.findViewById(R.id.content);

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.findViewById(R.id.bt_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI built from getPackageName() points the settings screen at this
                // app's own entry.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);


            }
        });

        content.setText("This app needs permission, So go to setting to give permission !");

        dialog.show();
        dialog.getWindow().setAttributes(lp);


    }

}
