/*
 * Renders a notification feed from one mixed list. Each Notification element becomes a row, and
 * every other element is treated as a yyyy-MM-dd string shown as a day header ("Today",
 * "Yesterday" or a plain date). A row shows the message, the first attached image or a
 * placeholder, and a 12-hour local time converted from a UTC timestamp. A divider is drawn only
 * when the next element is also a Notification. Tapping a row opens Dating_Detail_Activity for the
 * sender if Prefrancemanager reports a regular subscription, and otherwise shows a subscription
 * dialog. addNotificationList appends to the same list the adapter renders.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tellevo.meet.people.dating.Activity.Dating_Detail_Activity;
import com.tellevo.meet.people.dating.ApiModels.Notification;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Subscription_Class;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Notification_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    FragmentActivity activity;
    LayoutInflater inflater;
    ArrayList<Object> objectArrayList;

    public static final int ITEM_HEADER_TYPE = 1;
    public static final int ITEM_NOTY_TYPE = 2;
    /**
     * Replaced with a new Subscription_Class each time a non-subscriber taps a row.
     */
    private Subscription_Class subscriptionClass;

    public Notification_Adapter(FragmentActivity activity, ArrayList<Object> objectArrayList) {
        this.activity = activity;
        this.objectArrayList = objectArrayList;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a Notification counts as a header, and onBindViewHolder then
        // casts it to String, so header elements must be strings.
        if (objectArrayList.get(position) instanceof Notification) {
            return ITEM_NOTY_TYPE;
        } else {
            return ITEM_HEADER_TYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // It would stay null only for a view type other than the two constants, and
        // getItemViewType returns only those two.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_HEADER_TYPE:
                View item_header_view = inflater.inflate(R.layout.item_noty_header, parent, false);
                holder = new HeaderViewHolder(item_header_view);
                break;
            case ITEM_NOTY_TYPE:
                View item_noty_view = inflater.inflate(R.layout.item_noty, parent, false);
                holder = new NotyViewHolder(item_noty_view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the list at this position rather than read from the holder,
        // so the list must not change between create and bind.
        switch (getItemViewType(position)) {
            case ITEM_HEADER_TYPE:
                HeaderViewHolder header_holder = (HeaderViewHolder) holder;
                String header_date = (String) objectArrayList.get(position);
                header_holder.noty_header_time.setText(getDate(header_date));
                break;
            case ITEM_NOTY_TYPE:
                NotyViewHolder noty_holder = (NotyViewHolder) holder;
                final Notification noty_item = (Notification) objectArrayList.get(position);

                noty_holder.noty_msg.setText(noty_item.getNotiMsg());
                // A divider shows only between two consecutive notifications. Example: for
                // [header, n1, n2, header, n3], n1 shows it, while n2 (followed by a header) and
                // n3 (last) hide it.
                if (position != objectArrayList.size() - 1) {
                    if (objectArrayList.get(position + 1) instanceof Notification) {
                        noty_holder.under_line.setVisibility(View.VISIBLE);
                    } else {
                        noty_holder.under_line.setVisibility(View.GONE);
                    }
                } else {
                    noty_holder.under_line.setVisibility(View.GONE);
                }
                // getImages() must be non-null here, and only the first image is ever shown.
                if (noty_item.getImages().size() > 0) {
                    Glide.with(activity).load(noty_item.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(noty_holder.noty_placeholder);
                } else {
                    // With no image, the placeholder drawable itself is loaded into the view
                    // instead of a URL.
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler)).into(noty_holder.noty_placeholder);
                }

                // If parsing fails, setText is skipped, and a recycled row keeps whatever time
                // text it showed before.
                try {
                    noty_holder.noty_time.setText(getTime(noty_item.getNotiDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                noty_holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The subscription is checked at tap time, so a purchase made after
                        // binding takes effect without a rebind.
                        if (Prefrancemanager.getSubscriptionRegular()) {
                            Intent id_intent = new Intent(activity, Dating_Detail_Activity.class);
                            // type 1 and the sender id under "data" are the extras this screen
                            // sends to Dating_Detail_Activity.
                            id_intent.putExtra("type", 1);
                            id_intent.putExtra("data", noty_item.getNotiSendBy());
                            activity.startActivity(id_intent);
                        } else {
                            subscriptionClass = new Subscription_Class(activity);
                            subscriptionClass.initDialog(0, Constant.pre_regular_title, Constant.pre_regular_dis, Constant.pre_regular_period, Constant.pre_regular_prise);
                        }
                    }
                });

        }


    }

    /**
     * Parses the stored timestamp as UTC, formats it back in the device time zone with the same
     * pattern, then reparses it in that zone so the Calendar fields hold local wall time. Example:
     * 18:05:00 UTC on a device at UTC+2 becomes 20:05 local, giving HOUR 8, MINUTE 5 and PM, which
     * produces "08:05 PM". The first parse failure is thrown to the caller; a failure in the
     * second parse returns null.
     */
    private String getTime(String Date) throws ParseException {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = input.parse(Date);
        // Only the zone changes, so the formatted string carries the local clock time in the input
        // pattern.
        input.setTimeZone(TimeZone.getDefault());
        String datestr = input.format(date);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(input.parse(datestr));
            int hour;
            // Calendar.HOUR runs from 0 to 11, so both midnight and noon come out as 0 and are
            // shown as 12.
            if (c.get(Calendar.HOUR) == 0) {
                hour = 12;
            } else {
                hour = c.get(Calendar.HOUR);
            }
            int minute = c.get(Calendar.MINUTE);
            int am_pm = c.get(Calendar.AM_PM);
            return convertTIme(hour, minute, am_pm);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hours above 12 are reduced modulo 12, but getTime only passes values from 1 to 12. %02d
     * zero-pads both fields, so hour 8 and minute 5 in the PM give "08:05 PM".
     */
    private String convertTIme(int hour, int minute, int am_pm) {
        int new_hour;
        if (hour > 12) {
            new_hour = hour % 12;
        } else {
            new_hour = hour;
        }
        String item_time;
        if (am_pm == Calendar.PM) {
            item_time = String.format("%02d:%02d " + "PM", new_hour, minute);

        } else {
            item_time = String.format("%02d:%02d " + "AM", new_hour, minute);
        }
        return item_time;
    }

    /**
     * Parses a yyyy-MM-dd header string using the default locale and time zone, then compares day,
     * month and year with today's and with yesterday's. Any other day is built from Calendar
     * fields: MONTH is zero-based and gets +1, and neither month nor day is zero-padded. Returns
     * null if the string does not parse.
     */
    public String getDate(String Date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(Date));
            Calendar c1 = Calendar.getInstance();
            if ((c1.get(Calendar.DATE) == c.get(Calendar.DATE)) && (c1.get(Calendar.MONTH) == c.get(Calendar.MONTH)) && (c1.get(Calendar.YEAR) == c.get(Calendar.YEAR))) {
                return "Today";
            } else {
                // Calendar.add rolls across month and year boundaries, so on the first of a month
                // this yields the last day of the previous month.
                c1.add(Calendar.DAY_OF_MONTH, -1);
                if ((c1.get(Calendar.DATE) == c.get(Calendar.DATE)) && (c1.get(Calendar.MONTH) == c.get(Calendar.MONTH)) && (c1.get(Calendar.YEAR) == c.get(Calendar.YEAR))) {
                    return "Yesterday";
                } else {
                    return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + (c.get(Calendar.DAY_OF_MONTH));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return objectArrayList.size();
    }

    /**
     * New elements go after the existing ones and must follow the same header-then-notifications
     * pattern. notifyDataSetChanged rebinds every row, which is what lets the old last row gain
     * its divider.
     */
    public void addNotificationList(ArrayList<Object> objectArrayList1) {
        for (Object obj : objectArrayList1) {
            this.objectArrayList.add(obj);
        }
        notifyDataSetChanged();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView noty_header_time;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            noty_header_time = itemView.findViewById(R.id.noty_header_time);
        }
    }

    private class NotyViewHolder extends RecyclerView.ViewHolder {
        TextView noty_msg, noty_time;
        View under_line;
        CircleImageView noty_placeholder;

        public NotyViewHolder(final View itemView) {
            super(itemView);

            noty_msg = itemView.findViewById(R.id.noty_msg);
            under_line = itemView.findViewById(R.id.under_line);
            noty_time = itemView.findViewById(R.id.noty_time);
            noty_placeholder = itemView.findViewById(R.id.noty_placeholder);

        }
    }
}
