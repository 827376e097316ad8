/*
 * Lists the user's chats, one row per Chat. Each row shows the other user's first image or a
 * placeholder, their full name, an unread count, an online dot, a preview of the last message and
 * a time. onBindViewHolder reads from the Chat at the holder's current position and sets or hides
 * each view, because rows are reused. getDate turns a UTC timestamp into a local time for today,
 * "Yesterday" for the day before, or a dd/MM/yyyy date for anything else. Tapping a row opens
 * Chat_Activity with the chat id, the other user's info and the chat_created_by and
 * chat_created_to values. addChatsList appends a page and redraws all rows.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.app.Dialog;
import android.content.Intent;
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
import com.tellevo.meet.people.dating.Activity.Chat_Activity;
import com.tellevo.meet.people.dating.ApiModels.Chat;
import com.tellevo.meet.people.dating.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

public class Messages_Adapter extends RecyclerView.Adapter<Messages_Adapter.ViewHolder> {
    private Dialog premium_dialog;
    private int sub;
    private int currentPage;
    private Timer timer;
    private int DELAY_MS;
    private int PERIOD_MS;

    LayoutInflater inflater;
    FragmentActivity activity;
    /**
     * The adapter keeps the list it was given rather than a copy, so items added through
     * addChatsList also appear in the caller's list.
     */
    ArrayList<Chat> chats;

    public Messages_Adapter(FragmentActivity activity, ArrayList<Chat> chats) {
        this.activity = activity;
        this.chats = chats;
        inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public Messages_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_messages, parent, false);
        return new Messages_Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Messages_Adapter.ViewHolder holder, int position) {

        // A row with null user info is shown empty, so a recycled row keeps nothing of another
        // chat.
        if (chats.get(holder.getAdapterPosition()).getUserInfo() != null) {
            // Only the first image is loaded. An empty image list loads the placeholder instead,
            // so a reused row does not keep another user's photo.
            if (chats.get(holder.getAdapterPosition()).getUserInfo().getImages().size() > 0) {
                Glide.with(activity).load(chats.get(holder.getAdapterPosition()).getUserInfo().getImages().get(0).getUrl())
                        .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.msg_profile);
            } else {
                Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler)).into(holder.msg_profile);
            }

            holder.msg_name.setText(chats.get(holder.getAdapterPosition()).getUserInfo().getFirstName() + " " + chats.get(holder.getAdapterPosition()).getUserInfo().getLastName());
            // The unread badge shows only when both the counter and the last message exist and the
            // counter is non-zero. For example, a counter of 3 shows "3". A counter of 0, or no
            // last message, hides the badge with GONE, so it takes no space.
            if (chats.get(holder.getAdapterPosition()).getUnreadCounter() != null && chats.get(holder.getAdapterPosition()).getLastMessageInfo() != null) {
                if (chats.get(holder.getAdapterPosition()).getUnreadCounter() != 0) {
                    holder.msg_count.setVisibility(View.VISIBLE);
                    holder.msg_count.setText(String.valueOf(chats.get(holder.getAdapterPosition()).getUnreadCounter()));
                } else {
                    holder.msg_count.setVisibility(View.GONE);
                }
            } else {
                holder.msg_count.setVisibility(View.GONE);
            }

            // A non-empty socket id marks the other user as online. INVISIBLE keeps the dot's
            // space, so the name and text do not shift between online and offline rows.
            if (!TextUtils.isEmpty(chats.get(holder.getAdapterPosition()).getUserInfo().getSocketId())) {
                holder.is_online.setVisibility(View.VISIBLE);
            } else {
                holder.is_online.setVisibility(View.INVISIBLE);
            }

            if (chats.get(holder.getAdapterPosition()).getLastMessageInfo() != null) {
                holder.msg_contain.setVisibility(View.VISIBLE);
                // The preview text depends on the message type string. "1" shows the message text
                // itself. "2" shows "Image" when the text is empty and "Location" otherwise. "3"
                // to "8" show fixed labels for video, audio and call entries. Any other type sets
                // no text.
                String msg_type = chats.get(holder.getAdapterPosition()).getLastMessageInfo().getMessageType();
                if (msg_type.equals("1")) {
                    holder.msg_contain.setText(chats.get(holder.getAdapterPosition()).getLastMessageInfo().getMessage());
                } else if (msg_type.equals("2")) {
                    if (TextUtils.isEmpty(chats.get(holder.getAdapterPosition()).getLastMessageInfo().getMessage())) {
                        holder.msg_contain.setText("Image");
                    } else {
                        holder.msg_contain.setText("Location");
                    }
                } else if (msg_type.equals("3")) {
                    holder.msg_contain.setText("Video");
                } else if (msg_type.equals("4")) {
                    holder.msg_contain.setText("Audio");
                } else if (msg_type.equals("5")) {
                    holder.msg_contain.setText("Video Call");
                } else if (msg_type.equals("6")) {
                    holder.msg_contain.setText("Audio Call");
                } else if (msg_type.equals("7")) {
                    holder.msg_contain.setText("Audio Missed Call");
                } else if (msg_type.equals("8")) {
                    holder.msg_contain.setText("Video Missed Call");
                }
            }else {
                holder.msg_contain.setVisibility(View.GONE);
            }

            try {
                // The time comes from the last message when there is one, and otherwise from when
                // the chat was created, so a chat with no messages still shows a time.
                if (chats.get(holder.getAdapterPosition()).getLastMessageInfo()!=null) {
                    holder.msg_time.setText(getDate(chats.get(holder.getAdapterPosition()).getLastMessageInfo().getCreatedDate()));
                }else {
                    holder.msg_time.setText(getDate(chats.get(holder.getAdapterPosition()).getChatCreatedTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler)).into(holder.msg_profile);
            holder.msg_name.setText("");
            holder.msg_count.setVisibility(View.GONE);
            holder.is_online.setVisibility(View.INVISIBLE);
            holder.msg_contain.setVisibility(View.GONE);
            holder.msg_time.setText("");
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp as UTC, formats it in the device's zone, then
     * compares its day, month and year with today and with yesterday. The same day gives a 12-hour
     * time, with Calendar.HOUR 0 shown as 12. The day before gives "Yesterday". Any other day,
     * future ones included, gives dd/MM/yyyy. A malformed timestamp throws ParseException to the
     * caller; null is returned only if parsing the local string back fails.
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
            Calendar currentDate = Calendar.getInstance();
            Calendar previousDate = Calendar.getInstance();
            // Calendar.add carries over into month and year, so on the first of a month
            // "yesterday" is the last day of the month before.
            previousDate.add(Calendar.DATE, -1);
            // For example, 20:15 UTC on a device at UTC+02:00 is 22:15 local time. If that is
            // today, HOUR is 10 and AM_PM is PM, giving "10:15 PM".
            if (calendar.get(Calendar.DATE) == currentDate.get(Calendar.DATE) && calendar.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
                if (calendar.get(Calendar.HOUR) == 0) {
                    return convertTIme(12, calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
                } else {
                    return convertTIme(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
                }
            } else if (calendar.get(Calendar.DATE) == previousDate.get(Calendar.DATE) && calendar.get(Calendar.MONTH) == previousDate.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == previousDate.get(Calendar.YEAR)) {
                return "Yesterday";
            } else {
                // This format uses the device's default locale, while the parsers above fix
                // English.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                return simpleDateFormat.format(calendar.getTimeInMillis());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * am_pm is the Calendar.AM_PM value, where 1 means PM. Both hour and minute are zero-padded to two
     * digits.
     */
    private String convertTIme(int hour, int mint, int am_pm) {
        int main_hour = 0;
        // hour % 12 brings values above 12 into range, so 15 gives 3. getDate passes only 1 to 12,
        // and those stay as they are.
        if (hour > 12) {
            main_hour = hour % 12;
        } else {
            main_hour = hour;
        }
        return String.format("%02d:%02d %s", main_hour, mint, (am_pm == Calendar.PM) ? "PM" : "AM");
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView msg_profile;
        FrameLayout is_online;
        TextView msg_name, msg_contain, msg_time, msg_count;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            msg_profile = itemView.findViewById(R.id.msg_profile);
            is_online = itemView.findViewById(R.id.is_online);
            msg_name = itemView.findViewById(R.id.msg_name);
            msg_contain = itemView.findViewById(R.id.msg_contain);
            msg_time = itemView.findViewById(R.id.msg_time);
            msg_count = itemView.findViewById(R.id.msg_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips a tap on a row that is being removed (no position) or whose position
                    // lies past the end of the list after items were removed.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < chats.size()) {
                        Intent intent = new Intent(activity, Chat_Activity.class);
                        intent.putExtra("chat_id", chats.get(getAdapterPosition()).getChatId());
                        // This putExtra call compiles only because the user info type is
                        // Parcelable or Serializable, since those are the object types an Intent
                        // extra accepts.
                        intent.putExtra("chat_user_info", chats.get(getAdapterPosition()).getUserInfo());
                        intent.putExtra("chat_created_by", chats.get(getAdapterPosition()).getChatCreatedBy());
                        intent.putExtra("chat_created_to", chats.get(getAdapterPosition()).getChatCreatedTo());
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Appends to the same list the adapter holds. notifyDataSetChanged then rebinds every row, not
     * only the added ones.
     */
    public void addChatsList(ArrayList<Chat> chatsapilist) {
        for (Chat data : chatsapilist) {
            chats.add(data);
        }

        notifyDataSetChanged();
    }


}
