/*
 * Runs the home screen of a month-based content app. On start it works out a device identifier,
 * loads the stored user for that identifier and counts the days since registration. From the
 * validity value and that day count it decides which of twelve month cards can be opened. Choosing
 * a card posts a request to the server and shows the returned items in a list. A separate soft id
 * request fills the dealer and soft id fields that the profile dialog and its share action read
 * later. A warning dialog can delete the app's data directory and send the user back to
 * MobileActivity.
 */
package com.ps.perfectotc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ps.perfectotc.Dao.UsersDao;
import com.ps.perfectotc.Entities.MonthData;
import com.ps.perfectotc.Entities.SoftId;
import com.ps.perfectotc.Entities.User;
import com.ps.perfectotc.Interface.Retro;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Views, the loaded user and values fetched at runtime are kept in fields, so listeners and
 * callbacks created in onCreate can read them later.
 */
public class HomeActivity extends AppCompatActivity {

    ImageView logo1, logo2, logo3, logo4, logo5, logo6, logo7, logo8, logo9, logo10, logo11, logo12;
    LinearLayout month1, month2, month3, month4, month5;
    LinearLayout month6, month7, month8, month9, month10;
    LinearLayout month11, month12;
    /**
     * month holds the last selected month as a string. requestApi receives it as an argument, but
     * customMonths reads the field, so every card listener sets the field before calling
     * requestApi. dealerName and dealerMob stay null until the soft id reply succeeds.
     */
    String validity, month="1", dealerName, dealerMob;
    ImageView profileBtn;
    AsyncHttpClient client;
    RequestParams params;
    ProgressDialog progress;
    User user;
    TextView monthText, noData;
    /**
     * Upper-cased identifier used as the key for readUser and sent with both server requests.
     */
    String deviceIdentifier;
    AdapterMonthTopics adapterMonthTopics;
    Dialog dialog;
    Intent intent;
    RecyclerView recyclerView;
    Date registrationDate;

    UsersDao usersDao;
    /**
     * Set only from a non-empty soft id reply and null until then; the profile dialog and the
     * share text both read it.
     */
    String softwareId;

    /**
     * The base address comes from the perfectotc.server system property, with a built-in default;
     * every month request posts to its /api/send.php path.
     */
    String sendUrl = System.getProperty("perfectotc.server", "https://www.portal.example") + "/api/send.php";
    String TAG= "HOMEACTIVITY";
    /**
     * Read in onCreate; the profile dialog shows its versionName.
     */
    private PackageInfo info;
    private String regDate;
    private String cDate;
    /**
     * Whole days from registration to today, from checkUpdate; the month unlock thresholds in
     * onCreate compare against it.
     */
    private long check;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The progress dialog cannot be cancelled by the user. requestApi shows it again for each
        // request, and customMonths or the callbacks close it.
        progress= new ProgressDialog(HomeActivity.this);
        progress.setMessage("Wait while loading...");
        progress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
        progress.setCancelable(false);
        progress.show();

        try {
            // Package lookup for this app; if it fails, info stays null.
            info = HomeActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TelephonyManager telephonyManager= (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // From API 26 on, a missing READ_PHONE_STATE grant triggers the permission request. The
        // request is asynchronous, so on first launch the identifier read below still runs without
        // the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int permissionCheck = this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                givePermission();
            }

        }
        // The identifier comes from the telephony device id, or else from ANDROID_ID. Any
        // exception goes to the catch: a SecurityException without the permission, or a null
        // identifier reaching isEmpty. The catch reads ANDROID_ID again, or uses the literal No_id
        // if that is null.
        try {
            if (telephonyManager.getDeviceId() != null) {
                deviceIdentifier = telephonyManager.getDeviceId().toUpperCase();
            }
            if (deviceIdentifier.isEmpty()) {
                deviceIdentifier = Settings.Secure.getString(getApplicationContext()
                        .getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            }
        } catch (Exception e) {
            if (Settings.Secure.getString(HomeActivity.this.
                    getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
                deviceIdentifier = Settings.Secure.getString(HomeActivity.this.
                        getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            } else {
                deviceIdentifier = "No_id";
            }
            // The exception message is logged only after the fallback identifier has been chosen.
            Log.d("DeviceId", e.getLocalizedMessage());
        }

        usersDao = new UsersDao(HomeActivity.this);
        // The user row is looked up by this identifier, so it must match the identifier used when
        // the user was saved. The next lines read its dates and validity.
        user = usersDao.readUser(deviceIdentifier);

        // cDate and regDate must both be set before checkUpdate, which parses them. Any month
        // gating below depends on check being computed first.
        cDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        regDate = user.getRegDate();
        validity = user.getValidity();
        check = checkUpdate();
        // Starts an asynchronous request; its callback fills softwareId and the dealer fields at
        // some later point, independent of the rest of onCreate.
        softIdReqApi();

        // Twelve icon views pair with twelve cards, numbered 1 to 12. lockMonths and the unlock
        // blocks change logo2 to logo12; logo1 is never changed here.
        logo1 = findViewById(R.id.logo_1);
        logo2 = findViewById(R.id.logo_2);
        logo3 = findViewById(R.id.logo_3);
        logo4 = findViewById(R.id.logo_4);
        logo5 = findViewById(R.id.logo_5);
        logo6 = findViewById(R.id.logo_6);
        logo7 = findViewById(R.id.logo_7);
        logo8 = findViewById(R.id.logo_8);
        logo9 = findViewById(R.id.logo_9);
        logo10 = findViewById(R.id.logo_10);
        logo11 = findViewById(R.id.logo_11);
        logo12 = findViewById(R.id.logo_12);

        month1 = findViewById(R.id.month_1_card);
        month2 = findViewById(R.id.month_2_card);
        month3 = findViewById(R.id.month_3_card);
        month4 = findViewById(R.id.month_4_card);
        month5 = findViewById(R.id.month_5_card);
        month6 = findViewById(R.id.month_6_card);
        month7 = findViewById(R.id.month_7_card);
        month8 = findViewById(R.id.month_8_card);
        month9 = findViewById(R.id.month_9_card);
        month10 = findViewById(R.id.month_10_card);
        month11 = findViewById(R.id.month_11_card);
        month12 = findViewById(R.id.month_12_card);
        monthText = findViewById(R.id.month_text);
        noData = findViewById(R.id.no_data);
        recyclerView = findViewById(R.id.recyclerView);



        // The profile dialog reads the dealer and soft id fields, so it shows them only once
        // softIdReqApi has succeeded.
        profileBtn = findViewById(R.id.profile_button);
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileDialog();

            }
        });
        // All cards are reset to the default colour before month 1 is highlighted; every card
        // listener repeats this pattern.
        changeColor();

        month1.setBackgroundColor(getResources().getColor(R.color.green_600));
        monthText.setText("MONTH 1");
        month = "1";
        // Month 1 is loaded at start for every validity value, including values that get no card
        // listeners below.
        requestApi(month);

        // With validity 0, only month 1 is clickable, and months 2 to 12 show the lock icon. Any
        // value other than 0 or 1 leaves every card without a listener and without lock icons.
        if(validity.equals("0")){
            month1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeColor();
                    month1.setBackgroundColor(getResources().getColor(R.color.green_600));
                    monthText.setText("MONTH 1");
                    month = "1";
                    requestApi(month);
                }
            });
            lockMonths();
        }

        else if(validity.equals("1")) {
            // With validity 1, every card is locked first; each threshold below then swaps the
            // lock for the logo and attaches a listener. Month N needs more than 20 + 30 × (N − 2)
            // days. For example, check 55 unlocks months 2 and 3 (55 > 50) but not month 4, which
            // needs more than 80.
            lockMonths();
            month1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeColor();
                    month1.setBackgroundColor(getResources().getColor(R.color.green_600));
                    monthText.setText("MONTH 1");
                    month = "1";
                    requestApi(month);
                }
            });

            // Further months unlock as more days pass since registration
            if(check > 20){
                // Day 21 after registration is the first day on which check exceeds 20.
                logo2.setImageResource(R.drawable.logo);
                month2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month2.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 2");
                        month = "2";
                        requestApi(month);
                    }
                });
            }

            if(check > 50){
                logo3.setImageResource(R.drawable.logo);
                month3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month3.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 3");
                        month = "3";
                        requestApi(month);
                    }
                });
            }

            if(check > 80){
                logo4.setImageResource(R.drawable.logo);
                month4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month4.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 4");
                        month = "4";
                        requestApi(month);
                    }
                });
            }

            if(check > 110){
                logo5.setImageResource(R.drawable.logo);
                month5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month5.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 5");
                        month = "5";
                        requestApi(month);
                    }
                });
            }

            if(check > 140){
                logo6.setImageResource(R.drawable.logo);
                month6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month6.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 6");
                        month = "6";
                        requestApi(month);
                    }
                });
            }

            if(check > 170){
                logo7.setImageResource(R.drawable.logo);
                month7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month7.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 7");
                        month = "7";
                        requestApi(month);
                    }
                });
            }

            if(check > 200){
                logo8.setImageResource(R.drawable.logo);
                month8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month8.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 8");
                        month = "8";
                        requestApi(month);
                    }
                });
            }

            if(check > 230){
                logo9.setImageResource(R.drawable.logo);
                month9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month9.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 9");
                        month = "9";
                        requestApi(month);
                    }
                });
            }

            if(check > 260){
                logo10.setImageResource(R.drawable.logo);
                month10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month10.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 10");
                        month = "10";
                        requestApi(month);
                    }
                });
            }

            if(check > 290){
                logo11.setImageResource(R.drawable.logo);
                month11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month11.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 11");
                        month = "11";
                        requestApi(month);
                    }
                });
            }

            // Month 12 is the last card; from day 321 on, every card is open.
            if(check > 320){
                logo12.setImageResource(R.drawable.logo);
                month12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeColor();
                        month12.setBackgroundColor(getResources().getColor(R.color.green_600));
                        monthText.setText("MONTH 12");
                        month = "12";
                        requestApi(month);
                    }
                });
            }

        }
    }

    /**
     * A new adapter is built for each reply and is given the current month field and the device
     * id, so month must already match the request that produced the list.
     */
    private void customMonths(List<MonthData> monthDataList) {
        adapterMonthTopics = new AdapterMonthTopics(HomeActivity.this, monthDataList, month, deviceIdentifier);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterMonthTopics);
        // This is the dismissal for the normal path. The msg, exception and failure branches each
        // dismiss the progress dialog themselves.
        progress.dismiss();
    }

    /**
     * Every card is painted light blue; callers then paint the selected card green, so only one
     * card is highlighted at a time.
     */
    private void changeColor() {
        month1.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month2.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month3.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month4.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month5.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month6.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month7.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month8.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month9.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month10.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month11.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
        month12.setBackgroundColor(getResources().getColor(R.color.light_blue_400));
    }

    /**
     * Only cards 2 to 12 get the lock icon. No listeners are attached or removed here, so a card
     * stays closed only because no listener was ever set on it.
     */
    private void lockMonths() {
        logo2.setImageResource(R.drawable.ic_lock_black_24dp);
        logo3.setImageResource(R.drawable.ic_lock_black_24dp);
        logo4.setImageResource(R.drawable.ic_lock_black_24dp);
        logo5.setImageResource(R.drawable.ic_lock_black_24dp);
        logo6.setImageResource(R.drawable.ic_lock_black_24dp);
        logo7.setImageResource(R.drawable.ic_lock_black_24dp);
        logo8.setImageResource(R.drawable.ic_lock_black_24dp);
        logo9.setImageResource(R.drawable.ic_lock_black_24dp);
        logo10.setImageResource(R.drawable.ic_lock_black_24dp);
        logo11.setImageResource(R.drawable.ic_lock_black_24dp);
        logo12.setImageResource(R.drawable.ic_lock_black_24dp);
    }

    // Days elapsed between today and the registration date
    private long checkUpdate() {
        // regDate must use the same yyyy-MM-dd pattern as cDate, or parse throws.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // This default is returned when either date fails to parse.
        long days=0;
        try {
            Date date1 = myFormat.parse(cDate);
            Date date2 = myFormat.parse(regDate);
            // Both strings parse to UTC midnight, so diff is a whole number of days, also across a
            // daylight-saving change.
            // convert truncates toward zero: 45 days and 23 hours gives 45. A parse failure leaves
            // days at 0, which unlocks nothing beyond month 1, and a registration date after today
            // gives a negative count.
            long diff = date1.getTime() - date2.getTime();
            days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Posts the device id, the user's mobile, a fixed type and the month to sendUrl. A data reply
     * fills the list through customMonths. Each call makes a new client and new params, so taps
     * that overlap send independent requests, and a later data reply replaces the adapter set by
     * an earlier one.
     */
    public void requestApi(String month) {
        progress.show();
        // A new list is made for each request and filled only inside the success callback.
        List<MonthData> monthDataList = new ArrayList<>();

        params = new RequestParams();
        params.put("deviceId", deviceIdentifier);
        params.put("mobile", user.getUserMobile());
        params.put("type", "get_image");
        params.put("month", month);

        client = new AsyncHttpClient();

        client.post(sendUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("Received  ", "NULLi" + response);
                try {
                    // A "msg" key takes priority over "data". Only the three listed messages are
                    // acted on. Any other message leaves the current list as it was. Every message
                    // closes the progress dialog.
                    if (response.has("msg")) {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // "data not available" and "over limit" hide the list and show the
                        // empty-state text. "user is not registered" opens the warning whose
                        // button wipes local data.
                        if (jsonObject.getString("msg").equals("data not available")
                                || jsonObject.getString("msg").equals("over limit")) {
                            Log.e("Received  ", "NULLi" + jsonObject.getString("msg"));
                            recyclerView.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        }
                        else if(jsonObject.getString("msg").equals("user is not registered")) {
                            // The button of this dialog clears the app's data directory and
                            // returns to MobileActivity.
                            showCustomDialogWarning("Your account is logged in another device. Please verify to login Again !");
                        }
                        progress.dismiss();

                    } else {
                        // The views are switched back to the list before the array is read. A
                        // missing data key then throws into the catch, which only closes the
                        // dialog, so the list stays visible with its old contents.
                        noData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.e("JSON", "NULLi" + jsonArray);
                        // Every item needs string values for heading, image and days. A single
                        // missing key throws and drops the whole list, including items already
                        // read.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Pulling items from the array
                            String heading = jsonObject1.getString("heading");
                            String image = jsonObject1.getString("image");
                            String days = jsonObject1.getString("days");
                            Log.e("DDDi", "ddd"+heading+image+days);
                            MonthData monthData = new MonthData(heading, image, days);
                            monthDataList.add(monthData);
                        }
                        // An empty data array still reaches customMonths and shows an empty list
                        // rather than the no-data text.
                        customMonths(monthDataList);
                        Log.e("LLLLLLLLL", "NULLIII" + String.valueOf(monthDataList));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any JSON error ends here; view changes made before the error remain.
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("HEADING ERROR", "NULLi" + response);
                progress.dismiss();
            }

            // A timeout or no network comes here, with no body to read.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                Log.e("HEADING ERROR", "NULLi" + response);
                progress.dismiss();
            }
        });
    }

    /**
     * Asks the Retro service for this device's soft id, using the identifier, the user's mobile
     * and a fixed soft_id type. A non-empty id stores softwareId and the dealer name and phone,
     * with placeholder text when either is missing. An empty id or null data opens the warning
     * dialog that resets the app.
     */
    public void softIdReqApi() {
        Log.i(TAG,"Device="+deviceIdentifier);
        Log.i(TAG,"Mobile="+user.getUserMobile());

        Retro.licGyan().getSoftId(deviceIdentifier,user.getUserMobile(), "soft_id", new Callback<SoftId>() {
            @Override
            public void success(SoftId softId, Response response) {
                if (softId.getData() != null) {
                    if (!softId.getData().isEmpty()) {
                        Log.e("SOFT ID", softId.getData());
                        softwareId = softId.getData();
                        // The dealer name and phone fall back independently, so one can hold real
                        // data while the other holds a placeholder.
                        if (softId.getDealer()!= null && !softId.getDealer().isEmpty()){
                            dealerName= softId.getDealer();
                        }
                        else {
                            dealerName= "Name Not Found!";
                        }
                        if (softId.getPhone()!= null && !softId.getPhone().isEmpty()){
                            dealerMob= softId.getPhone();
                        }
                        else {
                            dealerMob= "Mob. Not found!";
                        }

                    }
                    else {
                        Log.e("SOFT ID", "Empty Soft Id");
                        showCustomDialogWarning("Can't verify Software on device\nContact For Support.");
                    }

                }
                else {
                    showCustomDialogWarning("Can't Identify You \nContact For Support.");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure is only logged, with no retry or dialog, so the soft id and
                // dealer fields stay null.
                Log.e("SOFT ID ERROR",""+ error);
            }
        });
    }

    /**
     * Reuses the shared dialog field, so opening this warning replaces the reference to any
     * profile dialog that is still showing. The text shown comes from the caller.
     */
    public void showCustomDialogWarning(String content) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_warning);
        dialog.setCancelable(true);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The window attributes are copied, then width and height are changed, and the result is
        // applied after show.
        params.copyFrom(dialog.getWindow().getAttributes());

        TextView textContent = dialog.findViewById(R.id.content);
        textContent.setText(content);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // In this layout the bt_call view resets the app and returns to verification, unlike the
        // view with the same id in the profile layout.
        dialog.findViewById(R.id.bt_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wipe local app data before sending the user back to verification
                for(File file: getBaseContext().getDataDir().listFiles()) deleteAll(file);
                // After the wipe, MobileActivity starts and this activity finishes, so pressing
                // back does not return to it.
                Intent intent = new Intent(HomeActivity.this, MobileActivity.class);
                startActivity(intent);
                dialog.dismiss();
                finish();

            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    /** Deletes a file, or a folder with everything in it. */
    private static void deleteAll(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion. Children are deleted first because a folder must be empty before it can be
        // deleted. A failed delete is ignored.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }

    /**
     * Fills the profile layout from the soft id fields, the stored user and the package info. Both
     * the dial button and the share button use dealerMob.
     */
    public void showProfileDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_profile);
        dialog.setCancelable(true);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        TextView name= dialog.findViewById(R.id.name_text);
        TextView mob= dialog.findViewById(R.id.mobile_text);
        TextView softIdTxt= dialog.findViewById(R.id.soft_id_text);
        TextView softwareVersionTxt= dialog.findViewById(R.id.software_version_text);
        TextView dateTxt= dialog.findViewById(R.id.full_date_text);
        FloatingActionButton callBtn= dialog.findViewById(R.id.bt_call);
        FloatingActionButton whatsappBtn= dialog.findViewById(R.id.share_whatsapp);
        name.setText(dealerName);
        mob.setText(dealerMob);
        String fullDate = user.getFullDate();
        try {
            // Parsing reads only the leading yyyy-MM-dd, so a longer string that starts with a
            // date still parses.
            registrationDate = new SimpleDateFormat("yyyy-MM-dd").parse(fullDate);
        }catch (ParseException e){
            Log.d("ConvertDD", e.getMessage());
            e.printStackTrace();
        }
        // Converts the stored yyyy-MM-dd form to dd-MM-yyyy for display. If parsing fails,
        // registrationDate keeps whatever value it held from an earlier call.
        dateTxt.setText(new SimpleDateFormat("dd-MM-yyyy").format(registrationDate));
        softIdTxt.setText(softwareId);
        // Shows the versionName read in onCreate.
        softwareVersionTxt.setText("Version : "+info.versionName);


        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number already filled in and does not
                // place the call, so no call permission is needed.
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + dealerMob));
                startActivity(intent);
            }
        });
        whatsappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The share text is a title line, then the user's name in upper case, the
                    // user's mobile and the soft id, each on its own line. Any exception, such as
                    // a null user name, is swallowed.
                    String until = "\n";
                    String by = "By : " + user.getUserName().toUpperCase();
                    String contact = "Contact Us : " + user.getUserMobile();
                    String softId = "Soft ID : " + softwareId;
                    String msg = "Perfect OTC" + until + by + until + contact + until + softId;

                    proceedSending(msg, dealerMob);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Asks for phone state and external storage access together under request code 1001. onCreate
     * calls it only on API 26 and above, so the M check always passes there.
     */
    private void givePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Ask for permission
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);

        }
    }

    /**
     * Offers two targets for the same send link. Both buttons share the one intent field and
     * differ only in the package they set. If that package is not installed, resolveActivity
     * returns null and a toast is shown instead.
     */
    private void proceedSending(final String msg, final String destno ) {
        intent = new Intent(Intent.ACTION_VIEW);
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle("Choose");
        builder.setMessage("Where You want to share?");
        builder.setPositiveButton("WhatsApp", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    PackageManager packageManager = HomeActivity.this.getPackageManager();
                    // The number gets +91 in front, and both number and text are URL-encoded. For
                    // example, dealerMob 12345 becomes phone=%2B9112345, and each newline in the
                    // text becomes %0A, so the lines survive.
                    String url = "https://api.whatsapp.com/send?phone=" + Uri.encode("+91" + destno) + "&text=" + Uri.encode(msg);
                    intent.setPackage("com.whatsapp");
                    intent.setData(Uri.parse(url));
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(HomeActivity.this, "Bus. WhatsApp not found", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    Toast.makeText(HomeActivity.this, "Bus. WhatsApp not found", Toast.LENGTH_SHORT).show();

                }

            }
        });

        // Same link as the first button, but set to the com.whatsapp.w4b package.
        builder.setNegativeButton("Bussines", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    PackageManager packageManager = HomeActivity.this.getPackageManager();
                    String url = "https://api.whatsapp.com/send?phone=" + Uri.encode("+91" + destno) + "&text=" + Uri.encode(msg);
                    intent.setPackage("com.whatsapp.w4b");
                    intent.setData(Uri.parse(url));

                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(HomeActivity.this, "Bus. WhatsApp not found", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    Toast.makeText(HomeActivity.this, "Bus. WhatsApp not found", Toast.LENGTH_SHORT).show();

                }

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


}
