package com.ps.perfectotc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ps.perfectotc.Dao.UsersDao;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Runs each test against a fresh stub server, with READ_PHONE_STATE granted and device DEVICE1. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    static final String MOBILE = "9876543210";
    StubServer server;
    String url;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        url = "http://localhost:" + server.start(0);
        System.setProperty("perfectotc.server", url);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setDevice("device1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void setDevice(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** Idles the main looper, where the replies arrive, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits for the next activity started and checks its class. */
    Intent started(Class<? extends Activity> activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The test's own call to the stub server's send.php. */
    void post(String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/api/send.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().readAllBytes();
    }

    /** Registers MOBILE on the server for the given device id. */
    Map<String, String> register(String deviceId) throws Exception {
        post("type", "registration", "name", "Asha Rao", "email", "asha@example.com", "mobile", MOBILE, "branch_code", "BR01",
                "dealer_code", "DL100", "division", "North Division", "soft_type", "otc", "device_id", deviceId);
        return server.users.get(MOBILE);
    }

    /**
     * Registers MOBILE for this device, gives it a validity and a regDate some days back (the
     * test's own call to the server), and stores it as a signed-in user, as OTPActivity does.
     */
    Map<String, String> signIn(String validity, int daysBack) throws Exception {
        Map<String, String> u = register("DEVICE1");
        u.put("validity", validity);
        u.put("regDate", LocalDate.now().minusDays(daysBack).toString());
        new UsersDao(app).insertUser(u.get("userName"), u.get("userEmail"), u.get("userMobile"), u.get("divisionCode"),
                u.get("branchCode"), u.get("dealerCode"), u.get("deviceId"), u.get("validity"), u.get("regDate"), u.get("fullDate"));
        return u;
    }

    /** Starts the app at its launcher and follows it to HomeActivity. */
    HomeActivity startHome() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        return Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
    }
}
