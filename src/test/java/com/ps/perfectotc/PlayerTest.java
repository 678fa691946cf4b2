/*
 * Robolectric tests of PlayerActivity, each reaching it the way a user does: sign in, open home,
 * tap a topic row and build the player from the intent that tap started. They cover playing,
 * pausing, seeking and stopping the audio with cache cleanup, an audio load that fails, zooming,
 * downloading and sharing the greeting, and saving the topic's PDF and opening it in PdfViewer,
 * including a reopen of the saved file after the server stops and a day without a PDF.
 */
package com.ps.perfectotc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The player, its greeting image and the topic's PDF, reached through the home screen's list. */
public class PlayerTest extends ServerTest {

    /**
     * Returns the resource id the play button's drawable came from, which tells the play and pause
     * icons apart.
     */
    private static int icon(PlayerActivity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.play_btn)).getDrawable()).getCreatedFromResId();
    }

    /** Signs in, opens home, taps the topic row given and returns the player intent it starts. */
    private Intent open(int row) throws Exception {
        // Trial sign-in registered today, so the first rows are open.
        signIn("0", 0);
        HomeActivity home = startHome();
        HomeTest.topics(home, null);
        ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        return started(PlayerActivity.class);
    }

    /** Opens the player for the topic row given and waits for its audio. */
    private PlayerActivity play(int row) throws Exception {
        // A device knows the audio it is given; Robolectric's MediaPlayer needs to be told.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        // setup runs create, start and resume. The greeting image becoming visible is the ready
        // signal these tests wait for.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open(row)).setup().get();
        await(() -> player.findViewById(R.id.greeting_img).getVisibility() == View.VISIBLE);
        return player;
    }

    @Test
    public void audioPlaysPausesSeeksAndStopsOnBack() throws Exception {
        PlayerActivity player = play(0);
        assertEquals("Welcome to OTC", text(player, R.id.title_text));
        assertEquals("Day 1", text(player, R.id.day_text));
        assertNotNull(((ImageView) player.findViewById(R.id.greeting_img)).getDrawable());
        assertEquals(View.GONE, player.findViewById(R.id.loading_img).getVisibility());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(player));

        View play = player.findViewById(R.id.play_btn);
        play.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_black_24dp, icon(player));
        // The 65000 ms duration from the media info provider shows as 01:05.
        assertEquals("01:05", text(player, R.id.song_total_duration));
        play.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(player));

        SeekBar seekBar = player.findViewById(R.id.song_progressbar);
        // Progress is not in milliseconds: a progress of 5000 seeks to 32000 ms, as the asserts
        // below expect.
        seekBar.setProgress(5000);
        // Setting progress from code fires no touch events, so the stop-tracking callback is
        // called by hand to trigger the seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        await(() -> "00:32".equals(text(player, R.id.song_current_duration)));
        assertEquals(32000, player.mediaPlayer.getCurrentPosition());

        play.performClick();
        // Playing leaves a file in the cache directory. Back must stop the player and delete that
        // file.
        assertTrue(player.getCacheDir().listFiles().length > 0);
        player.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player.mediaPlayer).getState());
        assertEquals(0, player.getCacheDir().listFiles().length);
    }

    @Test
    public void audioThatFailsToLoadStopsTheLoading() throws Exception {
        // The intent is taken while the server runs, so home and the list load; only the player's
        // own audio request then fails.
        Intent intent = open(0);
        server.stop();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        await(() -> player.findViewById(R.id.loading_img).getVisibility() == View.GONE);
        // Both loading indicators must be hidden after the failure.
        assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());
        assertEquals("Failed to load audio !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void greetingIsZoomedDownloadedAndShared() throws Exception {
        PlayerActivity player = play(0);
        player.findViewById(R.id.greeting_img).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) zoom.findViewById(R.id.zoom_image)).getDrawable());

        // The download writes into a PerfectOTC folder on external storage, named after the topic
        // title.
        zoom.findViewById(R.id.download_btn).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PerfectOTC/Welcome to OTC.jpg").length() > 0);
        assertEquals("Greeting Downloaded Successfully. Folder Named PerfectOTC !",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));

        String message = "By ASHA RAO\nContact Us: " + MOBILE + "\nWelcome to OTC";
        zoom.findViewById(R.id.share_whatsapp).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream is a MediaStore external image URI, and the text matches the one the
        // direct chat button sends.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/images/media/"));

        zoom.findViewById(R.id.whatsapp_btn).performClick();
        Intent whatsapp = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(message, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pdfIsSavedAndShownOrToastedWhenMissing() throws Exception {
        PlayerActivity player = play(0);
        player.findViewById(R.id.pdf_btn).performClick();
        Intent viewer = started(PdfViewer.class);
        // Saving reports through a toast before the viewer opens on the file's path.
        assertEquals("Pdf Saved in Perfect Otc Folder", ShadowToast.getTextOfLatestToast());
        File pdf = new File(Environment.getExternalStorageDirectory(), "PerfectOTC/Welcome to OTC.pdf");
        assertEquals(pdf.getPath(), viewer.getStringExtra("PDF"));
        assertTrue(pdf.length() > 0);
        PdfViewer shown = Robolectric.buildActivity(PdfViewer.class, viewer).setup().get();
        assertEquals("Welcome to OTC", text(shown, R.id.title_text));
        // The stub PDF has one page, so the viewer adds one image view.
        assertEquals(1, ((LinearLayout) shown.findViewById(R.id.pages)).getChildCount());

        // With the server stopped, the second tap still opens the viewer on the file saved by the
        // first tap.
        server.stop();
        player.findViewById(R.id.pdf_btn).performClick();
        assertEquals(pdf.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("PDF"));
    }

    @Test
    public void dayWithoutPdfIsToasted() throws Exception {
        // Row 1, the second topic, has no PDF, so the tap should end in the not-available toast.
        PlayerActivity player = play(1);
        player.findViewById(R.id.pdf_btn).performClick();
        await(() -> "PDF not available !".equals(ShadowToast.getTextOfLatestToast()));
    }
}
