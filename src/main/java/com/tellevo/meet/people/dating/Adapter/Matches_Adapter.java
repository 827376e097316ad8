/*
 * Lists the user's matches. Each row shows the other user's first image or a placeholder, their
 * full name, an online dot, and the match's creation time as a local 12-hour clock time. A row
 * counts as online when the other user's socket id is non-empty. Taps are passed as the row
 * position to a matchClick listener set through setOnClickListener; with no listener set, taps do
 * nothing. addMatchList appends a new page to the held list and redraws all rows.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.ApiModels.Match;
import com.tellevo.meet.people.dating.Fragment.Matches_Fragment;
import com.tellevo.meet.people.dating.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Matches_Adapter extends RecyclerView.Adapter<Matches_Adapter.ViewHolder> {

    LayoutInflater inflater;
    FragmentActivity activity;
    ArrayList<Match> matches_list;
    MainUser user;
    Matches_Fragment matches_fragment;
    /**
     * Null until setOnClickListener is called.
     */
    private matchClick onClickListener;

    public Matches_Adapter(FragmentActivity activity, ArrayList<Match> matches_list, MainUser user, Matches_Fragment matches_fragment) {
        this.activity = activity;
        this.matches_list = matches_list;
        this.user = user;
        this.matches_fragment = matches_fragment;
        inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public Matches_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_matches, parent, false);
        return new Matches_Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Matches_Adapter.ViewHolder holder, int position) {

        // Image, name and online dot are set only when user info is present. The time is set for
        // every row.
        if (matches_list.get(holder.getAdapterPosition()).getUserInfo()!=null) {
            // A null image list and an empty one both fall back to the placeholder.
            if (matches_list.get(holder.getAdapterPosition()).getUserInfo().getImages() != null && matches_list.get(holder.getAdapterPosition()).getUserInfo().getImages().size() != 0) {
                Glide.with(activity).load(matches_list.get(holder.getAdapterPosition()).getUserInfo().getImages().get(0).getUrl())
                        .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.msg_profile);
            } else {
                Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                        .into(holder.msg_profile);
            }
            holder.msg_name.setText(matches_list.get(holder.getAdapterPosition()).getUserInfo().getFirstName() + " " + matches_list.get(holder.getAdapterPosition()).getUserInfo().getLastName());
            if (!TextUtils.isEmpty(matches_list.get(holder.getAdapterPosition()).getUserInfo().getSocketId())) {
                holder.is_online.setVisibility(View.VISIBLE);
            } else {
                holder.is_online.setVisibility(View.INVISIBLE);

            }
        }
        // A timestamp in another format throws ParseException, which is caught here, and msg_time
        // is then left unchanged.
        try {
            holder.msg_time.setText(getDate(matches_list.get(holder.getAdapterPosition()).getCreatedDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp as UTC, formats it in the device's time zone and
     * returns only the time of day. Calendar.HOUR runs from 0 to 11, so 0 (midnight or noon) is
     * passed on as 12. For example, 18:30:00 UTC on a device at UTC+05:30 is 00:00 local time:
     * HOUR is 0 and AM_PM is AM, giving "12:00 AM". The method returns null only if parsing the
     * local string back fails.
     */
    public String getDate(String time_stamp) throws ParseException {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsedDate = sourceFormat.parse(time_stamp);
        SimpleDateFormat dest_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        dest_format.setTimeZone(TimeZone.getDefault());
        String dateStr = dest_format.format(parsedDate);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dest_format.parse(dateStr));
            if (calendar.get(Calendar.HOUR) == 0) {
                return convertTIme(12, calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
            } else {
                return convertTIme(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * am_pm is the Calendar.AM_PM value, where 1 means PM. %02d pads both parts, so 3 and 5 become
     * "03:05".
     */
    private String convertTIme(int hour, int mint, int am_pm) {
        int main_hour = 0;
        // hour % 12 brings values above 12 into range, so 15 gives 3. getDate passes only 1 to 12,
        // and those go through unchanged.
        if (hour > 12) {
            main_hour = hour % 12;
        } else {
            main_hour = hour;
        }
        return String.format("%02d:%02d %s", main_hour, mint, (am_pm == Calendar.PM) ? "PM" : "AM");
    }

    @Override
    public int getItemCount() {
        return matches_list.size();
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnClickListener(matchClick click) {
        onClickListener = click;
    }

    public interface matchClick {
        void onMatchClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView msg_profile;
        FrameLayout is_online;
        TextView msg_name, msg_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            msg_profile = itemView.findViewById(R.id.msg_profile);
            is_online = itemView.findViewById(R.id.is_online);
            msg_name = itemView.findViewById(R.id.msg_name);
            msg_time = itemView.findViewById(R.id.msg_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                    // removed, and it is passed on as it is.
                    if (onClickListener != null) {
                        onClickListener.onMatchClick(getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * Appends to the same list the adapter was built with, then rebinds every row.
     */
    public void addMatchList(ArrayList<Match> matchesapilist) {
        for (Match data : matchesapilist) {
            matches_list.add(data);
        }

        notifyDataSetChanged();
    }
}
