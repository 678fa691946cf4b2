/*
 * Plays one day's audio session for a user and shows its greeting image, with options to save or
 * share that image and to fetch the matching PDF. On creation it resolves a device identifier,
 * loads the user for it, picks the greeting bitmap from an intent extra, then posts a get_audio
 * request. A successful reply is Base64-decoded into a cache file that the MediaPlayer prepares,
 * and only then is the play button wired up. A Handler runnable pushes playback progress to the
 * seek bar and timers, reposting itself while playing. The PDF button posts a get_pdf request
 * unless a file named after the session title already sits in the PerfectOTC folder on external
 * storage, and both saved files are checked to stay inside that folder.
 */
package com.ps.perfectotc;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ps.perfectotc.Dao.UsersDao;
import com.ps.perfectotc.Entities.MonthData;
import com.ps.perfectotc.Entities.User;
import com.ps.perfectotc.utils.MusicUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.Manifest.permission.READ_PHONE_STATE;

public class PlayerActivity extends AppCompatActivity {
    //components
    FloatingActionButton backBtn;
    FloatingActionButton playBtn, pdfBtn;
    TextView song_current_duration, song_total_duration;
    AppCompatSeekBar progressBar;
    ImageView greetingImg;
    ImageView loadingImg;
    MusicUtils utils;
    TextView titleText, dayText;


    String TAG = "PlayerActivity";

    ProgressBar progress;
    String deviceIdentifier;
    User user;
    SessionObject sessionObject;
    String month;
    RequestParams params;
    AsyncHttpClient client;
    MediaPlayer mediaPlayer;
    Dialog dialog;
    /**
     * Endpoint for both the get_audio and get_pdf requests; the host comes from the JVM system
     * property perfectotc.server when it is set, otherwise from the built-in default host.
     */
    String sendUrl = System.getProperty("perfectotc.server", "http://www.service.example") + "/api/send.php";

    public Handler mHandler = new Handler();
    String title, day;
    /**
     * Raw image bytes decoded from MonthData.globalImage; stays null when the intent asks for the
     * logo greeting.
     */
    byte[] greeting;
    /**
     * Bitmap that is shown, saved and shared. It is the logo when the default extra is non-zero,
     * otherwise it is decoded from greeting near the end of onCreate.
     */
    Bitmap bitmap;
    UsersDao usersDao;
    /**
     * Set by checkPresent to the PDF path for the current title, not to a directory. requestPdfApi
     * and downloadPdf rely on checkPresent having run first.
     */
    File dir;
    /**
     * 0 until the first play tap runs initComponent, then 1, so the listeners and the seek bar max
     * are set up only once.
     */
    int first = 0;

    ImageView imageView;


    //updates the timer and seek bar while the music is playing
    public Runnable mUpdateTimeTask = new Runnable() {
        // Refreshes the timer text and seek bar, then reposts itself every 100 ms only while the
        // player is playing. Once paused or finished it stops until something posts it again, such
        // as a play tap or the end of a seek drag.
        public void run() {

            updateTimerAndSeekbar();
            if (mediaPlayer.isPlaying()) {
                mHandler.postDelayed(this, 100);

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Log.e(TAG, "Oncreate");
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission request is asynchronous, so the code below runs before the user
            // answers; without the grant, getDeviceId can throw, which the catch handles.
            if (this.checkSelfPermission(READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                givePermission();
            }
        }
        try {
            // The telephony id is tried first and upper-cased; an empty one falls back to
            // ANDROID_ID.
            if (telephonyManager.getDeviceId() != null) {
                deviceIdentifier = telephonyManager.getDeviceId().toUpperCase();
            }
            if (deviceIdentifier.isEmpty()) {
                deviceIdentifier = (Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();

            }


        } catch (Exception e) {
            // Any failure in the block above, for example a refused permission, falls back to
            // ANDROID_ID, or to the literal No_id when that is null, so deviceIdentifier is set
            // before readUser runs below.
            if (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
                deviceIdentifier = (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
            } else {
                deviceIdentifier = "No_id";
            }

            if (e.getLocalizedMessage() != null) {
                Log.d(TAG, "DeviceId" + e.getLocalizedMessage());
            } else {
                Log.d(TAG, "DeviceIdNo Device Id");
            }
        }
        Toast.makeText(this, "wait", Toast.LENGTH_SHORT).show();
        Intent intent = getIntent();
        // The default extra selects the image. 0, which is also the value when the extra is
        // absent, decodes the month image from MonthData.globalImage; any other value uses the
        // logo drawable.
        int defaultGreeting = intent.getIntExtra("default", 0);
        if (defaultGreeting == 0) {
            greeting = Base64.decode(MonthData.globalImage, Base64.DEFAULT);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        }


        usersDao = new UsersDao(this);
        // The user is looked up by the identifier resolved above. Its mobile number is sent with
        // every request, and its name and mobile go into the share captions.
        user = usersDao.readUser(deviceIdentifier);


        title = intent.getStringExtra("title");
        day = intent.getStringExtra("day");
        month = intent.getStringExtra("month");

        playBtn = findViewById(R.id.play_btn);
        titleText = findViewById(R.id.title_text);
        dayText = findViewById(R.id.day_text);
        greetingImg = findViewById(R.id.greeting_img);
        loadingImg = findViewById(R.id.loading_img);
        progressBar = findViewById(R.id.song_progressbar);
        song_current_duration = findViewById(R.id.song_current_duration);
        song_total_duration = findViewById(R.id.song_total_duration);
        backBtn = findViewById(R.id.back_btn);
        pdfBtn = findViewById(R.id.pdf_btn);
        progress = findViewById(R.id.progress);


        try {
            // Glide plays the animated loading image; if that throws, the drawable is set directly
            // instead.
            Glide
                    .with(this)
                    .load(getResources().getDrawable(R.drawable.giphy))
                    .asGif()
                    .into(loadingImg);
        } catch (Exception e) {
            loadingImg.setImageDrawable(getResources().getDrawable(R.drawable.giphy));
        }
        // Until the audio request finishes, the greeting is hidden, the loading animation shows,
        // and the play button carries the refresh icon with no click listener yet.
        greetingImg.setVisibility(View.GONE);
        loadingImg.setVisibility(View.VISIBLE);
        playBtn.setImageResource(R.drawable.ic_autorenew_black_24dp);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on KitKat and later, and goes through onBackPressed so playback stops
                // and the cache is cleared.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    onBackPressed();
                }
            }
        });

        pdfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPdfApi();
            }
        });

        greetingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the greeting opens a zoom dialog with three actions over the same
                // bitmap: save it as a JPEG, share it through a chooser, or send it to one app
                // package. The dialog goes into the shared dialog field, which
                // showCustomDialogInfo also reuses.
                dialog = new Dialog(PlayerActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_image_share);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                imageView = dialog.findViewById(R.id.zoom_image);
                ImageView download_btn = dialog.findViewById(R.id.download_btn);
                ImageView whatsapp_btn = dialog.findViewById(R.id.whatsapp_btn);
                ImageView share_whatsapp = dialog.findViewById(R.id.share_whatsapp);
                imageView.setImageBitmap(bitmap);
                dialog.setCancelable(true);
                download_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadGreeting();
                        showCustomDialogInfo();
                    }
                });
                share_whatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bitmap is inserted into the media store, and the returned content
                        // URI string is what the share intent carries.
                        String imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);

                        shareGreeting(imageUrl);
                    }
                });

                whatsapp_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendToWhatsApp();
                    }
                });
                dialog.show();
            }
        });

        // SessionObject receives the greeting bytes, which are null in the logo case.
        sessionObject = new SessionObject(title, day, month, greeting);

        if (defaultGreeting == 0) {
            // The month image is decoded into a bitmap only here, after the session object was
            // built; the logo case already set bitmap above.
            bitmap = BitmapFactory.decodeByteArray(greeting, 0, greeting.length);
        }
        Log.e("Session", "" + title);
        Log.e("Session", "" + day);
        if (defaultGreeting == 0)
            Log.e("Session", "" + greeting.length);
        Log.e("Session", "" + month);

        titleText.setText(sessionObject.getTitle());
        dayText.setText(String.format("Day %s", sessionObject.getDay()));
        greetingImg.setImageBitmap(bitmap);

        progressBar.setProgress(0);
        // A fresh player with no source; playMp3 gives it one when the audio reply arrives.
        mediaPlayer = new MediaPlayer();
        requestAudioApi();
    }


    /**
     * Attaches the play/pause toggle. It is called only after the audio was decoded, so taps
     * before that do nothing. The first tap runs initComponent; after that, each tap either pauses
     * and shows the play icon, or starts playback and restarts the update runnable.
     */
    public void playButton() {


        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (first == 0) {
                    initComponent();
                    first = 1;
                }

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();

                    playBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);

                } else {

                    // Resume song
                    mediaPlayer.start();
                    playBtn.setImageResource(R.drawable.ic_pause_black_24dp);

                    // Updating progress bar
                    mHandler.post(mUpdateTimeTask);
                }

            }
        });
    }

    /**
     * Sets up seek-bar handling and the total-duration label before the first playback. utils is
     * created here, so updateTimerAndSeekbar and the update runnable need this to have run first;
     * the play listener ensures that by calling it before posting the runnable.
     */
    private void initComponent() {
        progressBar.setProgress(0);
        progressBar.setMax(MusicUtils.MAX_PROGRESS);


        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            // When the track ends the icon goes back to play; the update runnable stops on its own
            // because isPlaying is then false.
            public void onCompletion(MediaPlayer player) {

                playBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }
        });

        // Any exception here is printed and swallowed, so the seek bar and label setup below still
        // runs.
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

        } catch (Exception e) {
            e.printStackTrace();
        }


        utils = new MusicUtils();

        // Listeners
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the thumb position is mapped back to milliseconds through utils with
                // the full duration, the player seeks there, and the update loop restarts; the
                // loop keeps reposting only if the player is playing.
                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = mediaPlayer.getDuration();
                int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                mediaPlayer.seekTo(currentPosition);

                // update timer progress again
                mHandler.post(mUpdateTimeTask);
            }


        });


        long finalTime = mediaPlayer.getDuration();
        // Shown as mm:ss with the minutes taken modulo 60: 125000 ms gives 2 minutes and 125 % 60
        // = 5 seconds, so the label reads 02:05.
        song_total_duration.setText(String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(finalTime) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(finalTime) % TimeUnit.MINUTES.toSeconds(1)));
        updateTimerAndSeekbar();

    }


    //update seekbar to set during music play
    public void updateTimerAndSeekbar() {


        // The current position in ms drives both the seek bar, scaled by utils against the
        // duration, and the mm:ss label, which is formatted the same way as the total.
        long startTime = mediaPlayer.getCurrentPosition();
        progressBar.setProgress(utils.getProgressSeekBar(startTime, mediaPlayer.getDuration()));

        song_current_duration.setText(String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(startTime) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(startTime) % TimeUnit.MINUTES.toSeconds(1)));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks are removed before release so that a pending update cannot query a released
        // player.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mediaPlayer.release();


    }

    @Override
    public void onBackPressed() {
        // Leaving stops playback and deletes every file directly in the cache directory, including
        // the temporary audio files written by playMp3.
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        File[] files = getBaseContext().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        super.onBackPressed();
    }


    /**
     * Sends the greeting to the app whose package is set on the intent, with a caption of the
     * user's upper-cased name, mobile and session title. If that app is missing or anything fails,
     * the exception is printed and nothing else happens.
     */
    private void sendToWhatsApp() {
        try {
            String imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
            Uri imagePath = Uri.parse(imageUrl);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            String name = "By " + user.getUserName().toUpperCase();
            String mobile = "Contact Us: " + user.getUserMobile();

            intent.putExtra(Intent.EXTRA_TEXT, name + "" + "\n" + mobile + "\n" + sessionObject.getTitle());
            intent.putExtra(Intent.EXTRA_STREAM, imagePath);
            intent.setPackage("com.whatsapp");

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();


        }

    }

    /**
     * Saves the bitmap as a full-quality JPEG in PerfectOTC on external storage, named after the
     * session title. The local dir shadows the field, so the PDF path held in the field is
     * untouched. Any failure, including a rejected name, is shown as a toast with the exception
     * message.
     */
    private void downloadGreeting() {


        try {
            String ex_storage = Environment.getExternalStorageDirectory() + "/PerfectOTC";

            // Create a new folder in SD Card
            File dir = new File(ex_storage);
            Log.d("Path of Directory", ex_storage);

            // Create directory if it does not exist.
            if (!dir.isDirectory()) {
                boolean success = dir.mkdir();
                if (!success) {
                    Toast.makeText(this, "Failed to create Dir", Toast.LENGTH_SHORT).show();
                    return;
                }
            }


            // Output file in SD Card, named by the session title
            File output = new File(dir.getPath() + "/" + sessionObject.getTitle() + ".jpg");
            // The title becomes part of the path, so a title such as ../x would resolve outside
            // PerfectOTC; isInsideFolder rejects it, and the IOException ends in the toast.
            if (!isInsideFolder(dir, output)) {
                throw new IOException("Invalid file name");
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(output)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                fileOutputStream.flush();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same caption as sendToWhatsApp but lets the user pick the target app from a
     * chooser. imageUrl is the media store URI from the dialog, and a failure is only printed.
     */
    private void shareGreeting(String imageUrl) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        try {
            Uri imagePath = Uri.parse(imageUrl);

            intent.setType("*/*");
            String name = "By " + user.getUserName().toUpperCase();
            String mobile = "Contact Us: " + user.getUserMobile();

            intent.putExtra(Intent.EXTRA_TEXT, name + "" + "\n" + mobile + "\n" + sessionObject.getTitle());
            intent.putExtra(Intent.EXTRA_STREAM, imagePath);
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();


        }
    }

    public void requestAudioApi() {


        Log.e(TAG, "deviceId=" + deviceIdentifier);
        Log.e(TAG, "mobile=" + user.getUserMobile());
        Log.e(TAG, "type=get_audio");
        Log.e(TAG, "day=" + sessionObject.getDay());
        Log.e(TAG, "month=" + month);


        // The request carries deviceId, mobile, type get_audio, day and month; params and client
        // are fields that requestPdfApi overwrites when it sends its own request.
        params = new RequestParams();
        params.put("deviceId", deviceIdentifier);
        params.put("mobile", user.getUserMobile());
        params.put("type", "get_audio");
        params.put("day", sessionObject.getDay());
        params.put("month", month);

        client = new AsyncHttpClient();
        Log.e("DAAAATTA", deviceIdentifier + user.getUserMobile() + sessionObject.getDay() + month);
        client.post(sendUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e(TAG, "NULLi" + response);
                try {
                    // Any reply that carries a msg key counts as a failure, whatever the message;
                    // data not available is only logged separately.
                    if (response.has("msg")) {
                        JSONObject root = new JSONObject(response.toString());
                        String msg = root.getString("msg");
                        if (msg.equals("data not available")) {
                            Log.e(TAG, "NULLi" + root.getString("msg"));


                        }
                        audioFailed();
                    } else {
                        // Only the first element of data is used. The audio value may carry a
                        // prefix up to the first comma, which is cut off before Base64 decoding.
                        // With no comma, indexOf gives -1 and substring(0) keeps the whole string.
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.e(TAG, "NULLi" + jsonArray);
                        JSONObject root = jsonArray.getJSONObject(0);
                        Log.e(TAG, "" + root.getString("audio"));

                        String audio = root.getString("audio");
                        int ind = audio.indexOf(",");
                        byte[] audioGreeting = Base64.decode(audio.substring(ind + 1), Base64.DEFAULT);

                        // Once the player is prepared, the greeting replaces the loader and the
                        // play listener is attached. A missing key or bad Base64 throws into the
                        // catch, which shows the failure state instead.
                        playMp3(audioGreeting);
                        playBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);

                        greetingImg.setVisibility(View.VISIBLE);
                        loadingImg.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);

                        playButton();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception=" + e.getLocalizedMessage());
                    e.printStackTrace();
                    audioFailed();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {
                Log.e("HEADING ERROR", "NULLi" + errorResponse);
                audioFailed();
            }

            // A timeout or no network comes here, with no body to read.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                Log.e("HEADING ERROR", "NULLi" + errorResponse);
                audioFailed();
            }
        });
    }

    /** Shows the greeting in place of the loading animation and tells that no audio came. */
    private void audioFailed() {
        // Only visibility changes and a toast, so the play button keeps its refresh icon and never
        // gets a listener.
        greetingImg.setVisibility(View.VISIBLE);
        loadingImg.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        Toast.makeText(this, "Failed to load audio !", Toast.LENGTH_SHORT).show();
    }


    /**
     * Opens the session PDF from PerfectOTC if it is present, otherwise fetches it. checkPresent
     * must run first because it points the dir field at the target PDF path, which the download
     * branch writes to and the else branch opens.
     */
    public void requestPdfApi() {
        if (!checkPresent()) {
            progress.setVisibility(View.VISIBLE);

            params = new RequestParams();
            params.put("deviceId", deviceIdentifier);
            params.put("mobile", user.getUserMobile());
            params.put("type", "get_pdf");
            params.put("day", sessionObject.getDay());
            params.put("month", month);

            client = new AsyncHttpClient();
            Log.e("DAAAATTA", deviceIdentifier + user.getUserMobile() + sessionObject.getDay() + month);
            client.post(sendUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("Received  ", "NULLi" + response);
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.e("JSON", "NULLi" + jsonArray);
                        JSONObject root = jsonArray.getJSONObject(0);
                        Log.e("AAAAA", "" + root.getString("pdf"));

                        String pdf = root.getString("pdf");
                        // A pdf value of the literal text null means there is no PDF. Otherwise
                        // the part after the first comma is Base64-decoded, as with the audio, and
                        // written to dir.
                        if (pdf.equals("null")) {
                            progress.setVisibility(View.GONE);
                            Toast.makeText(PlayerActivity.this, "PDF not available !", Toast.LENGTH_SHORT).show();
                        } else {
                            int ind = pdf.indexOf(",");
                            byte[] pdfFile = Base64.decode(pdf.substring(ind + 1), Base64.DEFAULT);
                            downloadPdf(pdfFile, dir);
                        }

                    } catch (Exception e) {
                        // Every failure path hides the spinner; parse errors are printed and no
                        // toast is shown.
                        progress.setVisibility(View.GONE);

                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {
                    progress.setVisibility(View.GONE);

                    Log.e("HEADING ERROR", "NULLi" + errorResponse);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                    progress.setVisibility(View.GONE);
                    Log.e("HEADING ERROR", "NULLi" + errorResponse);
                }
            });
        } else {
            openPdf(dir, sessionObject.getTitle());
        }
    }

    /**
     * Makes sure PerfectOTC exists, then replaces dir with folder/title.pdf. It returns true only
     * when that file exists and resolves inside the folder. A failed mkdir only shows a toast, and
     * the check below still runs.
     */
    private boolean checkPresent() {
        String ex_storage = Environment.getExternalStorageDirectory() + "/PerfectOTC";
        // Create a new folder in SD Card
        dir = new File(ex_storage);
        Log.d("Path of Directory", ex_storage);
        // Create directory if it does not exist.
        if (!dir.isDirectory()) {

            boolean success = dir.mkdir();
            if (!success) {

                Toast.makeText(this, "Failed to create Dir", Toast.LENGTH_SHORT).show();
            }
        }

        // Output file in SD Card, named by the session title
        File base = dir;
        dir = new File(dir.getPath() + "/" + sessionObject.getTitle() + ".pdf");
        return dir.exists() && isInsideFolder(base, dir);


    }

    /**
     * Hides the spinner, checks again that the target stays inside PerfectOTC, writes the raw
     * bytes, opens the viewer and confirms with a toast. Any error is only printed, and the viewer
     * is then not opened.
     */
    private void downloadPdf(byte[] pdfFile, File file) {
        progress.setVisibility(View.GONE);
        try {
            File base = new File(Environment.getExternalStorageDirectory() + "/PerfectOTC");
            if (!isInsideFolder(base, file)) {
                throw new IOException("Invalid file name");
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(pdfFile);
            }

            openPdf(file, sessionObject.getTitle());

            Toast.makeText(this, "Pdf Saved in Perfect Otc Folder", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. A separator is appended to
     * the base so that a sibling such as PerfectOTC2/a.pdf is not taken for a child of PerfectOTC.
     * An IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Asks for phone state and both storage permissions in one request with code 1001, only on
     * Marshmallow and later, where runtime grants exist.
     */
    private void givePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    1001);
        }
    }

    /**
     * Writes the decoded bytes to a new temp file in the cache dir, with prefix xxxxx and suffix
     * mp3. Then reset lets the player take a new source whatever its earlier state, and prepare
     * loads it synchronously. Errors are printed only.
     */
    private void playMp3(byte[] mp3SoundByteArray) {
        try {
            // create temp file that will hold byte array
            File tempMp3 = File.createTempFile("xxxxx", "mp3", getCacheDir());

            // onBackPressed also removes this file when it clears the cache directory.
            tempMp3.deleteOnExit();

            try (FileOutputStream fos = new FileOutputStream(tempMp3)) {
                fos.write(mp3SoundByteArray);
            }


            // reset is needed before setDataSource, because the player may still hold an earlier
            // source.
            mediaPlayer.reset();

            // The player keeps its own copy of the descriptor, so the stream can be closed.
            try (FileInputStream fis = new FileInputStream(tempMp3)) {
                mediaPlayer.setDataSource(fis.getFD());
            }
            mediaPlayer.prepare();


        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void openPdf(File pdfFile, String title) {
        // PdfViewer gets the file path as a string in the PDF extra and the title in the Name
        // extra.
        Intent intent = new Intent(this, PdfViewer.class);
        intent.putExtra("PDF", pdfFile.toString());
        intent.putExtra("Name", title);
        startActivity(intent);
    }

    /**
     * Confirms a saved greeting in a second dialog stored in the shared dialog field; the OK
     * button dismisses it.
     */
    public void showCustomDialogInfo() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.copyFrom(dialog.getWindow().getAttributes());
        TextView title = dialog.findViewById(R.id.content);
        Button dialogButton = dialog.findViewById(R.id.bt_call);
        lpWindow.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;


        dialogButton.setText("O K");
        title.setText("Greeting Downloaded Successfully. Folder Named PerfectOTC !");
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The wrap-content size is applied after show, onto the attributes copied before it.
        dialog.getWindow().setAttributes(lpWindow);
    }
}
