/*
 * Shows a fixed list of 30 day rows for one month of topics and decides, row by row, whether each
 * is open or locked. The constructor reads the user's validity and registration date through
 * UsersDao. It turns the days since registration into a month offset held in check, and from that
 * computes firstLocked. onBindViewHolder uses validity, check and firstLocked to pick a row style:
 * an open row with image, title and day that starts PlayerActivity on tap, a locked row with the
 * lock icon, or a placeholder past the loaded entries. All of this state is fixed at construction,
 * so a later date or user change needs a new adapter.
 */
package com.ps.perfectotc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ps.perfectotc.Dao.UsersDao;
import com.ps.perfectotc.Entities.MonthData;
import com.ps.perfectotc.Entities.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AdapterMonthTopics extends RecyclerView.Adapter<AdapterMonthTopics.ItemView> {
    private String TAG = "AdapterMonthTopics";
    Context ctx;
    List<MonthData> monthData;
    private LayoutInflater layoutInflater;
    private OnItemClickListener mOnItemClickListener;
    private String device, month, validity;
    private UsersDao usersDao;
    private User user;
    private String cDate, regDate;
    /**
     * Days since registration minus this month's offset; with validity "1" a row at position p is
     * open when p <= check + 10. It stays 0 when month is none of "1" to "12".
     */
    private long check;
    /**
     * Number of open rows at the start of the list, capped at monthData.size(); it is used only to
     * number locked and placeholder rows.
     */
    private int firstLocked;

    public AdapterMonthTopics(Context ctx, List<MonthData> monthData, String month, String device) {
        this.month = month;
        this.ctx = ctx;
        layoutInflater = LayoutInflater.from(ctx);
        this.monthData = monthData;
        this.device = device;
        usersDao = new UsersDao(this.ctx);
        this.user = usersDao.readUser(device);
        // user is dereferenced right away, so readUser must return a user for this device or the
        // constructor throws a NullPointerException.
        this.validity = user.getValidity();
        // cDate is the local calendar date; it and regDate have to be set before checkUpdate runs,
        // since it parses both.
        cDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        regDate = user.getRegDate();
        // Each month after the first moves the start back by 30 more days, with month 2 offset by
        // 20: 20, 50, 80 up to 320. Example: registered 45 days ago and viewing month 2, check is
        // 25, so positions 0 to 35 are open, which covers all 30 rows.
        if (month.equals("1")) {
            this.check = checkUpdate();
            Log.e("DATE", "" + this.check);
        }
        if (month.equals("2")) {
            this.check = checkUpdate() - 20l;
            Log.e("DATE", "" + this.check);
        }
        if (month.equals("3")) {
            this.check = checkUpdate() - 50l;
            Log.e("DATE", "" + this.check);
        }
        if (month.equals("4")) {
            this.check = checkUpdate() - 80l;
            Log.e("DATE", "" + this.check);
        }

        if (month.equals("5")) {
            this.check = checkUpdate() - 110l;
            Log.e("DATE", "" + this.check);
        }
        if (month.equals("6")) {
            this.check = checkUpdate() - 140l;
            Log.e("DATE", "" + this.check);
        }
        if (month.equals("7")) {
            this.check = checkUpdate() - 170l;
            Log.e("DATE", "" + this.check);
        }
        if (month.equals("8")) {
            this.check = checkUpdate() - 200l;
            Log.e("DATE", "" + this.check);
        }

        if (month.equals("9")) {
            this.check = checkUpdate() - 230l;
            Log.e("DATE", "" + this.check);
        }
        if (month.equals("10")) {
            this.check = checkUpdate() - 260l;
            Log.e("DATE", "" + this.check);
        }
        if (month.equals("11")) {
            this.check = checkUpdate() - 290l;
            Log.e("DATE", "" + this.check);
        }
        if (month.equals("12")) {
            this.check = checkUpdate() - 320l;
            Log.e("DATE", "" + this.check);
        }
        // The first row that is not open, by the rules in onBindViewHolder.
        long open = validity.equals("0") ? 22 : validity.equals("1") ? Math.max(0, check + 11) : 0;
        // The cast cannot lose data because the value is at most monthData.size(). Example:
        // validity "1", check 4 and 20 entries give open 15 and firstLocked 15; check -20 gives
        // max(0, -9), so 0.
        firstLocked = (int) Math.min(monthData.size(), open);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = layoutInflater.inflate(R.layout.layout_topics, parent, false);
        ItemView holder = new ItemView(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemView holder, final int position) {
        Log.e("MONTH DATA", "DD" + monthData.size());
        // Numbering for locked and placeholder rows starts one past the loaded entries. With 20
        // entries the first such row reads "Day 21". It is counted from the row's position on from
        // firstLocked, so a row that is bound again keeps its number.
        int lockedDay = monthData.size() + 1 + position - firstLocked;
        // A recycled row keeps the listener of the row it showed before; only open rows set one.
        holder.parentLayout.setOnClickListener(null);
        // Rows beyond the loaded entries fall to the last branch, since getItemCount always
        // reports 30.
        if (monthData.size() > position) {

            final MonthData mData = monthData.get(position);

            // Validity "0" opens positions 0 to 21 whatever check is; loaded rows past 21 with
            // this validity fail the next test too and end in the final locked branch.
            if (validity.equals("0") && position <= 21) {
                Log.e("CHAL", "!!!!!!");
                // An image value of "default" means the bundled logo; any other value is read as
                // base64 text.
                if (mData.getImage().equals("default")) {
                    holder.greetingImage.setImageResource(R.drawable.logo);
                } else {
                    Log.e("IMG", "" + mData.getImage());
                    String data = mData.getImage();
                    // Everything up to and including the first comma is dropped, which strips a
                    // data-URI style prefix; with no comma indexOf gives -1, so the whole string
                    // is decoded.
                    String base64Image = data.substring(data.indexOf(",") + 1);
                    byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
                    // decodeByteArray returns null for bytes that are not an image, and
                    // setImageBitmap(null) then leaves the view empty.
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    holder.greetingImage.setImageBitmap(decodedBitmap);
                }
                holder.title.setText(mData.getHeading());
                holder.dayText.setText("Day " + mData.getDays());
                // The tap passes heading, day and month as extras, and the "default" extra tells
                // whether the image is the logo (1) or base64 text (0).
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, "Audio Clicked");
                        Log.e(TAG, "title=>" + mData.getHeading());
                        Log.e(TAG, "day=>" + mData.getDays());
                        Log.e(TAG, "month=>" + month);
                        Intent intent = new Intent(ctx, PlayerActivity.class);
                        intent.putExtra("title", mData.getHeading());
                        intent.putExtra("day", mData.getDays());
                        intent.putExtra("month", month);
                        if (mData.getImage().equals("default")) {
                            Log.e(TAG, "IMG=>default Imge");
                            intent.putExtra("default", 1);
                        } else {
                            Log.e(TAG, "IMG=>" + mData.getImage());
                            String data = mData.getImage();
                            String base64Image = data.substring(data.indexOf(",") + 1);
                            intent.putExtra("default", 0);
                            // The image text goes through the static MonthData.globalImage, not
                            // the intent, and each tap on a non-default row overwrites it.
                            MonthData.globalImage = base64Image;
                        }

                        ctx.startActivity(intent);
                    }
                });

            } else if (validity.equals("1")) {
                // The bound is inclusive, so check 0 (registered today, month 1) opens positions 0
                // to 10, eleven rows.
                if (position <= check + 10l) {
                    Log.e("CHAL", "##" + check);
                    if (mData.getImage().equals("default")) {
                        holder.greetingImage.setImageResource(R.drawable.logo);
                    } else {
                        String data = mData.getImage();
                        String base64Image = data.substring(data.indexOf(",") + 1);
                        byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
                        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                        holder.greetingImage.setImageBitmap(decodedBitmap);
                    }
                    holder.title.setText(mData.getHeading());
                    holder.dayText.setText("Day " + mData.getDays());
                    holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e(TAG, "Audio Clicked");
                            Log.e(TAG, "title=>" + mData.getHeading());
                            Log.e(TAG, "day=>" + mData.getDays());
                            Log.e(TAG, "month=>" + month);
                            Intent intent = new Intent(ctx, PlayerActivity.class);
                            intent.putExtra("title", mData.getHeading());
                            intent.putExtra("day", mData.getDays());
                            intent.putExtra("month", month);
                            if (mData.getImage().equals("default")) {
                                Log.e(TAG, "IMG=>default Imge");
                                intent.putExtra("default", 1);
                            } else {
                                Log.e(TAG, "IMG=>" + mData.getImage());
                                intent.putExtra("default", 0);
                                String data = mData.getImage();
                                String base64Image = data.substring(data.indexOf(",") + 1);
                                MonthData.globalImage = base64Image;
                            }

                            ctx.startActivity(intent);
                        }
                    });
                } else {
                    Log.e("CHAL", "%%%%%%%");
                    holder.greetingImage.setImageResource(R.drawable.ic_lock_black_24dp);
                    holder.title.setText(mData.getHeading());
                    // Locked rows show lockedDay, not mData.getDays().
                    holder.dayText.setText("Day " + lockedDay);
                }
            } else {
                // Reached for any validity other than "0" or "1", and for validity "0" past
                // position 21.
                holder.greetingImage.setImageResource(R.drawable.ic_lock_black_24dp);
                holder.title.setText(mData.getHeading());
                holder.dayText.setText("Day " + lockedDay);
            }
        } else {
            holder.greetingImage.setImageResource(R.drawable.ic_lock_black_24dp);
            // A placeholder has no entry, so the title is cleared to drop text left from a
            // recycled row.
            holder.title.setText("");
            holder.dayText.setText("Day " + lockedDay);
            Log.e("II", "" + lockedDay);
        }

    }

    /**
     * Returns whole days from regDate to today, or 0 if either string does not parse as
     * yyyy-MM-dd. Example: a regDate three days before cDate gives 3, and a regDate after today
     * gives a negative count.
     */
    private long checkUpdate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates parse to UTC midnight, so a daylight-saving change between them costs no day.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1 = null, d2 = null;
        try {
            d1 = dateFormat.parse(cDate);
            d2 = dateFormat.parse(regDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
        //in milliseconds
        long diff = d1.getTime() - d2.getTime();
        // Both times are UTC midnights, so diff is an exact multiple of 86,400,000 and the
        // division loses nothing; that product also fits in an int.
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return diffDays;
    }

    @Override
    public int getItemCount() {
        // Always 30 rows, whatever monthData holds; positions past its size are bound as
        // placeholders.
        return 30;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Image obj, int position);
    }

    /**
     * Holds the row views of layout_topics, looked up once per inflated row so binding only sets
     * their content.
     */
    class ItemView extends RecyclerView.ViewHolder {
        public ImageView greetingImage, playPauseButton;
        public TextView title, dayText;
        LinearLayout parentLayout;

        ItemView(View itemView) {
            super(itemView);
            greetingImage = itemView.findViewById(R.id.greeting_image);
            playPauseButton = itemView.findViewById(R.id.play_pause_button);
            title = itemView.findViewById(R.id.greeting_title);
            dayText = itemView.findViewById(R.id.day_text);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
        }
    }
}
