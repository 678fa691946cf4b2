/*
 * Robolectric tests of HomeActivity against the stub server, set up through ServerTest's signIn
 * and startHome. They check which month cards lock under trial and full validity, loading the
 * topic list for each month and its empty state, the warnings shown when the server's device id or
 * soft id does not match, the profile dialog's contents with its dial and chat links, and topic
 * rows starting PlayerActivity with the right extras. Server replies arrive later on the main
 * looper, so checks after an action poll with await instead of asserting at once.
 */
package com.ps.perfectotc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ps.perfectotc.Dao.UsersDao;
import com.ps.perfectotc.Entities.MonthData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;

/** Home, its profile dialog and the topic list against the stub server. */
public class HomeTest extends ServerTest {

    /**
     * Returns the resource id that the ImageView's drawable was built from, read through
     * Robolectric's shadow, so lock and logo icons can be told apart.
     */
    private static int drawable(HomeActivity home, int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for a topic list other than the one before and lays it out. */
    static AdapterMonthTopics topics(HomeActivity home, RecyclerView.Adapter<?> before) throws Exception {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Waiting for an adapter that differs from before shows that a month click replaced the
        // list. Callers pass null for the first load.
        await(() -> list.getAdapter() != null && list.getAdapter() != before);
        // The short idle lets the RecyclerView lay out its rows, so getChildAt returns views for
        // the tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (AdapterMonthTopics) list.getAdapter();
    }

    @Test
    public void trialShowsMonthOneAndLocksTheRest() throws Exception {
        // Validity "0" with registration today is the trial case, where only month one opens.
        signIn("0", 90);
        HomeActivity home = startHome();
        AdapterMonthTopics adapter = topics(home, null);
        assertEquals(3, adapter.monthData.size());
        assertEquals(R.drawable.ic_lock_black_24dp, drawable(home, R.id.logo_2));
        assertEquals(R.drawable.ic_lock_black_24dp, drawable(home, R.id.logo_12));
        // A locked card has no click listener at all, rather than one that ignores taps.
        assertFalse(home.findViewById(R.id.month_2_card).hasOnClickListeners());
        assertTrue(home.findViewById(R.id.month_1_card).hasOnClickListeners());
    }

    @Test
    public void fullValidityOpensMonthsByDaysSinceRegistration() throws Exception {
        // Validity "1" with registration 60 days back: months 2 and 3 show the logo and month 4
        // stays locked, as the asserts below expect.
        signIn("1", 60);
        HomeActivity home = startHome();
        assertEquals(R.drawable.logo, drawable(home, R.id.logo_2));
        assertEquals(R.drawable.logo, drawable(home, R.id.logo_3));
        assertEquals(R.drawable.ic_lock_black_24dp, drawable(home, R.id.logo_4));
        assertFalse(home.findViewById(R.id.month_4_card).hasOnClickListeners());
        // The first list is kept so that the wait after the month 2 click can detect the adapter
        // change.
        AdapterMonthTopics monthOne = topics(home, null);
        home.findViewById(R.id.month_2_card).performClick();
        assertEquals("Planning the Stock", topics(home, monthOne).monthData.get(0).getHeading());
        // The heading switches to the tapped month.
        assertEquals("MONTH 2", text(home, R.id.month_text));

        // Month 3 is open but yields no topics, so the list is hidden and the no-data view is
        // shown.
        home.findViewById(R.id.month_3_card).performClick();
        await(() -> home.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void numberVerifiedOnAnotherDeviceIsSentBackToSignIn() throws Exception {
        // The local user is stored for DEVICE1, and then the server record is moved to DEVICE9, so
        // home's device check finds a mismatch.
        signIn("0", 0);
        server.users.get(MOBILE).put("deviceId", "DEVICE9");
        HomeActivity home = startHome();
        String warning = "Your account is logged in another device. Please verify to login Again !";
        Dialog[] found = new Dialog[1];
        // Every shown dialog is searched for the warning text, so a dialog shown later cannot hide
        // it from the check.
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.findViewById(R.id.content) != null && warning.equals(text(dialog.getWindow().getDecorView(), R.id.content))) found[0] = dialog;
            }
            return found[0] != null;
        });
        // The progress dialog has to be closed by the time the warning appears.
        assertFalse(home.progress.isShowing());
        found[0].findViewById(R.id.bt_call).performClick();
        started(MobileActivity.class);
        // Confirming the warning goes back to MobileActivity and deletes the locally stored user.
        assertNull(new UsersDao(app).readUser("DEVICE1"));
    }

    @Test
    public void monthRequestWithoutServerClosesTheProgress() throws Exception {
        signIn("0", 0);
        // Stopping the server before home starts makes the month request fail. The test passes
        // only if that failure path dismisses the progress dialog.
        server.stop();
        HomeActivity home = startHome();
        await(() -> !home.progress.isShowing());
    }

    @Test
    public void emptyOrMissingSoftwareIdIsWarned() throws Exception {
        signIn("0", 0);
        // An empty soft id and a missing soft id give two different warnings. The second startHome
        // reuses the same stored user.
        server.users.get(MOBILE).put("softId", "");
        startHome();
        await(() -> ShadowDialog.getLatestDialog() != null
                && "Can't verify Software on device\nContact For Support.".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content)));
        server.users.get(MOBILE).remove("softId");
        startHome();
        await(() -> "Can't Identify You \nContact For Support.".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content)));
    }

    @Test
    public void profileDialogShowsDealerAndReachesHim() throws Exception {
        // signIn returns the server's user map, which supplies the soft id the dialog should show.
        String softId = signIn("0", 0).get("softId");
        HomeActivity home = startHome();
        // The profile dialog shows the soft id from the server reply, so the click waits until
        // home has it.
        await(() -> home.softwareId != null);
        home.findViewById(R.id.profile_button).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        View view = profile.getWindow().getDecorView();
        assertEquals("Shree Medical Agency", text(view, R.id.name_text));
        assertEquals("9876501234", text(view, R.id.mobile_text));
        assertEquals(softId, text(view, R.id.soft_id_text));
        assertEquals("Version : 1.0", text(view, R.id.software_version_text));
        // The expected full date is today's date in dd-MM-yyyy form.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(view, R.id.full_date_text));

        profile.findViewById(R.id.bt_call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876501234", dial.getData().toString());

        // With no business chat app installed, the positive choice shows a toast and starts
        // nothing.
        profile.findViewById(R.id.share_whatsapp).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bus. WhatsApp not found", ShadowToast.getTextOfLatestToast());

        // Registers a fake activity with a VIEW https filter under the business package, so the
        // package manager resolves it and the negative choice opens a chat.
        ComponentName business = new ComponentName("com.whatsapp.w4b", "com.whatsapp.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(business);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(business, filter);
        profile.findViewById(R.id.share_whatsapp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("com.whatsapp.w4b", chat.getPackage());
        // The phone number gets the +91 prefix, and the text carries the user's name in capitals,
        // the mobile number and the soft id.
        assertEquals("+919876501234", chat.getData().getQueryParameter("phone"));
        assertEquals("Perfect OTC\nBy : ASHA RAO\nContact Us : " + MOBILE + "\nSoft ID : " + softId, chat.getData().getQueryParameter("text"));
    }

    @Test
    public void topicRowsOpenOrLockAndStartThePlayer() throws Exception {
        signIn("0", 0);
        HomeActivity home = startHome();
        AdapterMonthTopics adapter = topics(home, null);
        // Thirty rows are bound for month one on trial.
        assertEquals(30, adapter.getItemCount());
        RecyclerView list = home.findViewById(R.id.recyclerView);
        View first = list.getChildAt(0), second = list.getChildAt(1), locked = list.getChildAt(3);
        assertEquals("Welcome to OTC", text(first, R.id.greeting_title));
        assertEquals("Day 1", text(first, R.id.day_text));
        assertNotNull(((ImageView) first.findViewById(R.id.greeting_image)).getDrawable());
        // The second row's greeting is the logo resource, and further down its "default" extra is
        // 1, while the first row's decoded image gives 0.
        assertEquals(R.drawable.logo, shadowOf(((ImageView) second.findViewById(R.id.greeting_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_lock_black_24dp, shadowOf(((ImageView) locked.findViewById(R.id.greeting_image)).getDrawable()).getCreatedFromResId());
        // The fourth row, Day 4, is locked on trial: it shows the lock icon and has no listener.
        assertEquals("Day 4", text(locked, R.id.day_text));
        assertFalse(locked.hasOnClickListeners());

        first.performClick();
        Intent player = started(PlayerActivity.class);
        assertEquals("Welcome to OTC", player.getStringExtra("title"));
        assertEquals("1", player.getStringExtra("day"));
        assertEquals("1", player.getStringExtra("month"));
        assertEquals(0, player.getIntExtra("default", -1));
        // Opening a row passes its base64 image to the player through the static
        // MonthData.globalImage, compared here with the stub file's bytes encoded.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/greeting.png"))), MonthData.globalImage);
        second.performClick();
        assertEquals(1, started(PlayerActivity.class).getIntExtra("default", -1));

        // A row bound again, as after scrolling, keeps its day, and an open row's view reused for a
        // locked one opens nothing.
        AdapterMonthTopics.ItemView row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 3);
        adapter.bindViewHolder(row, 3);
        assertEquals("Day 4", text(row.itemView, R.id.day_text));
        assertFalse(row.itemView.hasOnClickListeners());
    }
}
