/*
 * Robolectric tests of the sign-in path against the stub server: WelcomeActivity's splash and
 * permission handling, MobileActivity's number check, OTPActivity's verification, countdown and
 * resend, and RegistrationActivity's form. Each test drives the screens through their views and
 * intents. It reads the OTP the stub generated from server.otps, then asserts on toasts, dialogs,
 * the next started activity and the locally stored user. Replies arrive on the main looper, so
 * checks after a server call poll with await.
 */
package com.ps.perfectotc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.ps.perfectotc.Dao.UsersDao;
import com.ps.perfectotc.Entities.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Splash, mobile number, OTP and registration against the stub server. */
public class SignInTest extends ServerTest {

    @Test
    public void splashWithoutStoredUserOpensMobileActivityOnce() throws Exception {
        // The launcher intent must resolve to WelcomeActivity, the splash.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        started(MobileActivity.class);
        // Half a second with no further started activity confirms the splash opened MobileActivity
        // once, not twice.
        Thread.sleep(500);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A first launch on a device: the prompt pauses the splash, the grant arrives, then onResume.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Pausing after setup imitates the permission prompt covering the splash.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().pause();
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        // Cleared so that only an activity started after the grant is seen below.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(asked);
        // new int[n] is all zeros, which equals PERMISSION_GRANTED, so every requested permission
        // is reported granted under request code 1001.
        controller.get().onRequestPermissionsResult(1001, asked, new int[asked.length]);
        // Resuming after the grant must still start MobileActivity exactly once.
        controller.resume();
        started(MobileActivity.class);
        Thread.sleep(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashRefreshesStoredUserAndOpensHome() throws Exception {
        signIn("0", 0);
        // The server now reports validity "1" while the stored user has "0"; the splash must
        // overwrite the local copy.
        server.users.get(MOBILE).put("validity", "1");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        assertEquals(MOBILE, started(HomeActivity.class).getStringExtra("mobile"));
        assertEquals("1", new UsersDao(app).readUser("DEVICE1").getValidity());
    }

    @Test
    public void refusedPermissionShowsWarningOrSettingsDialog() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // When the rationale should be shown, the warning dialog asks again with code 1001. When
        // it should not, as set further down, the dialog sends the user to this app's settings
        // page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        welcome.onRequestPermissionsResult(1001, asked, denied);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Please give all permissions to access this app !", text(warning.getWindow().getDecorView(), R.id.content));
        warning.findViewById(R.id.bt_call).performClick();
        assertEquals(1001, shadowOf(welcome).getLastRequestedPermission().requestCode);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        welcome.onRequestPermissionsResult(1001, asked, denied);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("This app needs permission, So go to setting to give permission !", text(settings.getWindow().getDecorView(), R.id.content));
        settings.findViewById(R.id.bt_call).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.ps.perfectotc", intent.getData().toString());
    }

    private MobileActivity typeMobile(MobileActivity activity, String mobile) {
        ((EditText) activity.findViewById(R.id.mobile_input)).setText(mobile);
        activity.findViewById(R.id.continue_button).performClick();
        return activity;
    }

    @Test
    public void mobileNumberIsCheckedAndSentForOtp() throws Exception {
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        typeMobile(activity, "");
        assertEquals("Please enter mobile no.!", ShadowToast.getTextOfLatestToast());
        // Nine digits fail the length check, so no OTP is requested, as the empty otps map shows.
        typeMobile(activity, "987654321");
        assertEquals("Please enter valid mobile no.!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.otps.isEmpty());
        typeMobile(activity, MOBILE);
        // current_number is the extra that carries the number into OTPActivity.
        assertEquals(MOBILE, started(OTPActivity.class).getStringExtra("current_number"));
        assertNotNull(server.otps.get(MOBILE));
    }

    @Test
    public void failedOtpRequestIsToasted() throws Exception {
        // With the server stopped, the OTP request fails and only a toast follows.
        server.stop();
        typeMobile(Robolectric.buildActivity(MobileActivity.class).setup().get(), MOBILE);
        await(() -> "Failed to send OTP!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sends an OTP for MOBILE through MobileActivity and opens OTPActivity as it does. */
    private OTPActivity otpScreen() throws Exception {
        typeMobile(Robolectric.buildActivity(MobileActivity.class).setup().get(), MOBILE);
        // The intent MobileActivity started is reused to build OTPActivity, so it gets the same
        // extras.
        return Robolectric.buildActivity(OTPActivity.class, started(OTPActivity.class)).setup().get();
    }

    private void verify(OTPActivity activity, String otp) {
        ((EditText) activity.findViewById(R.id.otp_input)).setText(otp);
        activity.findViewById(R.id.verify_button).performClick();
    }

    @Test
    public void newNumberWithRightOtpGoesToRegistration() throws Exception {
        OTPActivity activity = otpScreen();
        assertEquals(MOBILE, text(activity, R.id.mobile_input));
        String otp = server.otps.get(MOBILE);
        // A wrong code is made by choosing whichever of 0000 and 1111 differs from the real OTP.
        verify(activity, otp.equals("0000") ? "1111" : "0000");
        await(() -> "Please enter valid OTP !".equals(ShadowToast.getTextOfLatestToast()));
        verify(activity, otp);
        Intent registration = started(RegistrationActivity.class);
        assertEquals(MOBILE, registration.getStringExtra("mobile"));
        // ServerTest sets the android id to device1, and the extra carries DEVICE1, its upper-case
        // form.
        assertEquals("DEVICE1", registration.getStringExtra("device_id"));
    }

    @Test
    public void registeredNumberOnThisDeviceIsStoredAndOpensHome() throws Exception {
        // Registered for this device beforehand, so the right OTP leads to the welcome-back dialog
        // and then home.
        register("DEVICE1");
        OTPActivity activity = otpScreen();
        verify(activity, server.otps.get(MOBILE));
        await(() -> new UsersDao(app).readUser("DEVICE1") != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Welcome back to Perfect OTC", text(info.getWindow().getDecorView(), R.id.content));
        info.findViewById(R.id.bt_call).performClick();
        assertEquals(MOBILE, started(HomeActivity.class).getStringExtra("mobile"));
    }

    @Test
    public void registeredNumberOnAnotherDeviceMovesToThisOne() throws Exception {
        // Registered for DEVICE0. Verifying here must update the server record to DEVICE1 and
        // store the user locally.
        register("DEVICE0");
        OTPActivity activity = otpScreen();
        verify(activity, server.otps.get(MOBILE));
        await(() -> new UsersDao(app).readUser("DEVICE1") != null);
        assertEquals("DEVICE1", server.users.get(MOBILE).get("deviceId"));
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Congratulation Your device has been changed !", text(info.getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void resendRestartsCountdownAndChangeGoesBack() throws Exception {
        OTPActivity activity = otpScreen();
        TextView countdown = activity.findViewById(R.id.text_countdown);
        // Thirty seconds of idle leave 01:29 on the countdown.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("01:29", countdown.getText().toString());
        // Cleared so that the await below sees the OTP from the resend, not the first one.
        server.otps.clear();
        activity.findViewById(R.id.resend_button).performClick();
        await(() -> server.otps.containsKey(MOBILE));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second after the resend the countdown reads 01:5x, so the resend restarted the count
        // instead of continuing from 01:29.
        assertTrue(countdown.getText().toString().startsWith("01:5"));
        activity.findViewById(R.id.change_button).performClick();
        // Change returns to the number screen.
        started(MobileActivity.class);
    }

    private RegistrationActivity fill(String name, String branch) throws Exception {
        // Supplies the same mobile and device_id extras that OTPActivity sends for a new number.
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class,
                new Intent(app, RegistrationActivity.class).putExtra("mobile", MOBILE).putExtra("device_id", "DEVICE1")).setup().get();
        ((EditText) activity.findViewById(R.id.name_input)).setText(name);
        ((EditText) activity.findViewById(R.id.email_input)).setText("asha@example.com");
        ((EditText) activity.findViewById(R.id.branch_input)).setText(branch);
        activity.findViewById(R.id.register_button).performClick();
        return activity;
    }

    @Test
    public void registrationStoresUserAndOpensHome() throws Exception {
        // On the stub, BR02 maps to South Division and dealer DL200, and a new registration has
        // validity "0".
        fill("Asha Rao", "BR02");
        assertEquals(MOBILE, started(HomeActivity.class).getStringExtra("mobile"));
        User user = new UsersDao(app).readUser("DEVICE1");
        assertEquals("South Division", user.getDivisionCode());
        assertEquals("DL200", user.getDealerCode());
        assertEquals("BR02", user.getBranchCode());
        assertEquals("0", user.getValidity());
    }

    @Test
    public void registrationRefusesEmptyFieldAndUnknownBranch() throws Exception {
        // An empty name stops before any request is made.
        fill("", "BR01");
        assertEquals("Please fill all details!", ShadowToast.getTextOfLatestToast());
        fill("Asha Rao", "XX99");
        await(() -> "Please enter valid branch code!".equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt reached registration: the server has no users and nothing is stored
        // locally.
        assertTrue(server.users.isEmpty());
        assertNull(new UsersDao(app).readUser("DEVICE1"));
    }
}
