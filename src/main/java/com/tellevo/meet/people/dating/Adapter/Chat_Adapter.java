/*
 * Backs the chat screen's RecyclerView by turning each MessageData in chat_list into a row: text,
 * image, video, audio, shared location or call entry. The row kind comes from who the message is
 * addressed to and its messageType. getItemViewType yields a code, onCreateViewHolder inflates the
 * layout shared by the sent and received forms of that kind, and onBindViewHolder shows one half
 * and fills in the avatar, the time and the media state. Media taps open a local copy through a
 * FileProvider URI, download the file on a plain background thread into a Constant directory, or
 * pass a failed upload back to Chat_Activity.uploadChatFile. All audio rows share the static
 * MediaPlayer mp, and temp_audio_pos and running decide which row plays and when its seekbar
 * polling thread stops.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tellevo.meet.people.dating.Activity.Chat_Activity;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.ApiModels.Message;
import com.tellevo.meet.people.dating.ApiModels.MessageData;
import com.tellevo.meet.people.dating.ApiModels.UsersInfo;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.Custom.SquareImageView;
import com.tellevo.meet.people.dating.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Works on the same chat_list reference the activity passed in, so items appended here through
 * addMessage or addMessageList are the same items the activity sees. Every bind reads the item at
 * the holder's position and also the item just before it, so row order matters for how rows are
 * grouped.
 */
public class Chat_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Serves as the Context for inflation, Glide, permission checks and intents. It also provides
     * runOnUiThread for download threads and uploadChatFile for retrying failed uploads.
     */
    Chat_Activity activity;
    /**
     * Rows in display order. Adapter position N is index N here, and grouping compares index N
     * with N-1.
     */
    ArrayList<MessageData> chat_list;
    LayoutInflater inflater;

    /**
     * Adapter position of the row whose audio is loaded into mp, or -1 when none is loaded. Set
     * after a tap starts or toggles playback, reset to -1 by the completion listeners, and read by
     * the polling threads to see whether their row still owns the player.
     */
    int temp_audio_pos=-1;

    Message message;
    /**
     * The logged-in user. A message whose messageTo equals this user's parsed id is drawn as a
     * received row, and this user's first image is the avatar on sent rows.
     */
    MainUser user;
    /**
     * The chat partner. A message whose messageTo equals this id is drawn as a sent row, and its
     * first image, when the list is non-null and non-empty, is the avatar on received rows.
     */
    UsersInfo chat_user_info;
    /**
     * Static and public, so one player is shared by every instance of this adapter and reachable
     * from other classes. Starting a different row stops and releases the current player and
     * replaces it before the new one is created.
     */
    public static MediaPlayer mp;

    /**
     * Sent kinds use codes 1 to 7 and received kinds use 11 to 17, so each received code is its
     * sent counterpart plus ten. The code 0 returned by getItemViewType when nothing matches has
     * no constant and falls to the empty layout.
     */
    public static final int SEND_MSG = 1;
    public static final int SEND_IMAGE = 2;
    public static final int SEND_VIDEO = 3;
    public static final int SEND_AUDIO = 4;
    public static final int SEND_LOCATION = 5;
    public static final int VIDEO_CALL = 6;
    public static final int VOICE_CALL = 7;
    public static final int RECEIVE_MSG = 11;
    public static final int RECEIVE_IMAGE = 12;
    public static final int RECEIVE_VIDEO = 13;
    public static final int RECEIVE_AUDIO = 14;
    public static final int RECEIVE_LOCATION = 15;
    public static final int R_VIDEO_CALL = 16;
    public static final int R_VOICE_CALL = 17;

    /**
     * All four references are kept as given, so later changes to chat_list or the user objects are
     * seen on the next bind.
     */
    public Chat_Adapter(Chat_Activity activity, ArrayList<MessageData> chat_list, MainUser user, UsersInfo chat_user_info) {
        this.activity=activity;
        this.chat_list=chat_list;
        this.user=user;
        this.chat_user_info=chat_user_info;
        // Field initializers run before a constructor body, so temp_pos, declared near the end of
        // the class, already holds an empty list when it is cleared here.
        temp_pos.clear();
        // The inflater is taken once from the activity and reused by every onCreateViewHolder
        // call.
        inflater=LayoutInflater.from(this.activity);
    }

    /**
     * Returns the base adapter's value, which by default is RecyclerView.NO_ID for every row, so
     * rows have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Each sent code and its received code inflate the same layout into the same holder class;
     * onBindViewHolder then hides one half of that layout. For example, SEND_IMAGE and
     * RECEIVE_IMAGE both give a SendImageViewHolder over item_image.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder =null;
        View v;
        switch (viewType)
        {
            case SEND_MSG:
                 v = inflater.inflate(R.layout.item_msg, parent, false);
                holder = new SendMessageViewHolder(v);
                break;

            case SEND_IMAGE:
                v = inflater.inflate(R.layout.item_image, parent, false);
                holder = new SendImageViewHolder(v);
                break;
            case SEND_VIDEO:
                v = inflater.inflate(R.layout.item_video, parent, false);
                holder = new SendVideoViewHolder(v);
                break;
            case SEND_AUDIO:
                v = inflater.inflate(R.layout.item_audio, parent, false);
                holder = new SendAudioViewHolder(v);
                break;

            case SEND_LOCATION:
                v = inflater.inflate(R.layout.item_share_location, parent, false);
                holder = new SendLocationViewHolder(v);
                break;

            case VIDEO_CALL:
                v = inflater.inflate(R.layout.item_videocall, parent, false);
                holder = new VideoCallViewHolder(v);
                break;
            case VOICE_CALL:
                v = inflater.inflate(R.layout.item_voicecall, parent, false);
                holder = new VoiceCallViewHolder(v);
                break;

            case RECEIVE_IMAGE:
                v = inflater.inflate(R.layout.item_image, parent, false);
                holder = new SendImageViewHolder(v);
                break;
            case RECEIVE_MSG:
                v = inflater.inflate(R.layout.item_msg, parent, false);
                holder = new SendMessageViewHolder(v);
                break;
            case RECEIVE_VIDEO:
                v = inflater.inflate(R.layout.item_video, parent, false);
                holder = new SendVideoViewHolder(v);
                break;
            case RECEIVE_AUDIO:
                v = inflater.inflate(R.layout.item_audio, parent, false);
                holder = new SendAudioViewHolder(v);
                break;
            case R_VIDEO_CALL:
                v = inflater.inflate(R.layout.item_videocall, parent, false);
                holder = new VideoCallViewHolder(v);
                break;
            case R_VOICE_CALL:
                v = inflater.inflate(R.layout.item_voicecall, parent, false);
                holder = new VoiceCallViewHolder(v);
                break;

            case RECEIVE_LOCATION:
                v = inflater.inflate(R.layout.item_share_location, parent, false);
                holder = new SendLocationViewHolder(v);
                break;

            // Catches 0 and any other unknown code. onBindViewHolder has no case for these, so an
            // empty row is left unbound.
            default:
                v= inflater.inflate(R.layout.item_empty, parent, false);
                holder = new EmptyViewHolder(v);
                break;
        }
        return holder;
    }

    /**
     * Direction comes first, then kind. Example: with the partner's id "42", an item with
     * messageTo 42, type 2 and message "" gives SEND_IMAGE. The same item with a non-empty message
     * gives SEND_LOCATION, and with type 7 it gives VOICE_CALL. Types 5 and 7 both map to voice
     * calls, and 6 and 8 both map to video calls.
     */
    @Override
    public int getItemViewType(int position) {
        // The user id strings are parsed on every call, so an id that is not a number makes
        // Integer.parseInt throw NumberFormatException while the list renders.
        if (chat_list.get(position).getMessageTo()==Integer.parseInt(chat_user_info.getUserId())) {
            if (chat_list.get(position).getMessageType()==1){
                return SEND_MSG;
            }
            else if (chat_list.get(position).getMessageType()==2){
                // Type 2 covers both pictures and shared locations. A location carries its
                // coordinates in the message text, while a picture's message is the empty string.
                if (chat_list.get(position).getMessage().equals("")){
                    return SEND_IMAGE;
                }
                return SEND_LOCATION;
            }
            else if (chat_list.get(position).getMessageType()==3){
                return SEND_VIDEO;
            }
            else if (chat_list.get(position).getMessageType()==4){
                return SEND_AUDIO;
            }
            else if (chat_list.get(position).getMessageType()==5){
                return VOICE_CALL;
            }
            else if (chat_list.get(position).getMessageType()==6){
                return VIDEO_CALL;
            }
            else if (chat_list.get(position).getMessageType()==7){
                return VOICE_CALL;
            }
            else if (chat_list.get(position).getMessageType()==8){
                return VIDEO_CALL;
            }
        }
        else  if (chat_list.get(position).getMessageTo()==Integer.parseInt(user.getUserId())) {
            if (chat_list.get(position).getMessageType()==1){
                return RECEIVE_MSG;
            }
            else if (chat_list.get(position).getMessageType()==2){
                if (chat_list.get(position).getMessage().equals("")){
                    return RECEIVE_IMAGE;
                }
                return RECEIVE_LOCATION;
            }
            else if (chat_list.get(position).getMessageType()==3){
                return RECEIVE_VIDEO;
            }
            else if (chat_list.get(position).getMessageType()==4){
                return RECEIVE_AUDIO;
            }
            else if (chat_list.get(position).getMessageType()==5){
                return R_VOICE_CALL;
            }
            else if (chat_list.get(position).getMessageType()==6){
                return R_VIDEO_CALL;
            }
            else if (chat_list.get(position).getMessageType()==7){
                return R_VOICE_CALL;
            }
            else if (chat_list.get(position).getMessageType()==8){
                return R_VIDEO_CALL;
            }
        }
        // Reached when the address matches neither user or the type is outside 1 to 8. The default
        // case in onCreateViewHolder then inflates item_empty for it.
        return 0;
    }

    /**
     * Each case casts the holder to the class onCreateViewHolder made for that code. That cast
     * holds only because getItemViewType is run again here on the same list the holder was created
     * from.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The position argument is replaced with the holder's current adapter position. Every
        // lookup below also reads holder.getAdapterPosition() directly.
        position = holder.getAdapterPosition();
        switch (getItemViewType(position))
        {
            // Shows the sent half of item_msg and hides the received half, because the holder
            // class serves both directions.
            case SEND_MSG:
                SendMessageViewHolder sendMessageViewHolder = (SendMessageViewHolder)holder;
                sendMessageViewHolder.send_msg_layout.setVisibility(View.VISIBLE);
                sendMessageViewHolder.recive_msg_lay.setVisibility(View.GONE);
                final MessageData s_data = chat_list.get(holder.getAdapterPosition());
                // The first image of the logged-in user becomes the avatar, with the placeholder
                // shown until it loads. With no images, the placeholder drawable itself is loaded.
                if (user.getImages().size()>0){
                    Glide.with(activity).load(user.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendMessageViewHolder.send_msg_profile);
                }
                else{
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                         .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(sendMessageViewHolder.send_msg_profile);
                }

                sendMessageViewHolder.send_msg.setText(s_data.getMessage());
                // Consecutive sent texts form one group: when the row above is also a sent type-1
                // message, this row hides its avatar and time. Example: for three sent texts in a
                // row, only the first shows them. The first row of the list always shows both.
                if (holder.getAdapterPosition()!=0) {
                    if (chat_list.get(holder.getAdapterPosition()-1).getMessageTo() == Integer.parseInt(chat_user_info.getUserId())) {
                        if (chat_list.get(holder.getAdapterPosition()-1).getMessageType() == 1) {
                            // INVISIBLE rather than GONE keeps the avatar's space, so grouped
                            // bubbles stay lined up with the first one.
                            sendMessageViewHolder.send_msg_profile.setVisibility(View.INVISIBLE);
                            sendMessageViewHolder.chat_time.setVisibility(View.GONE);
                        } else {
                            sendMessageViewHolder.send_msg_profile.setVisibility(View.VISIBLE);
                            sendMessageViewHolder.chat_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sendMessageViewHolder.send_msg_profile.setVisibility(View.VISIBLE);
                        sendMessageViewHolder.chat_time.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    sendMessageViewHolder.send_msg_profile.setVisibility(View.VISIBLE);
                    sendMessageViewHolder.chat_time.setVisibility(View.VISIBLE);
                }

                // getDate swallows its own parse errors and returns null, so this catch handles
                // only the exception the method declares.
                try {
                    // An item with no createdDate shows the current device time instead.
                    if (s_data.getCreatedDate()!=null) {
                        sendMessageViewHolder.chat_time.setText(getDate(s_data.getCreatedDate()));
                    } else {
                        Calendar calnder = Calendar.getInstance();
                        // Calendar.HOUR runs from 0 to 11, so 0 is passed as 12. Example: 00:05
                        // gives "12:05 AM", and 12:30 gives "12:30 PM".
                        if (calnder.get(Calendar.HOUR) == 0) {
                            sendMessageViewHolder.chat_time.setText(convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            sendMessageViewHolder.chat_time.setText(convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            // Fills the sent half of item_image: avatar, time, grouping, thumbnail, progress or
            // badge, and a tap handler that opens, downloads or re-uploads the picture.
            case SEND_IMAGE:
                final SendImageViewHolder sendImageViewHolder = (SendImageViewHolder)holder;
                sendImageViewHolder.send_image_layout.setVisibility(View.VISIBLE);
                sendImageViewHolder.receive_image_layout.setVisibility(View.GONE);

                if (user.getImages().size()>0){
                    Glide.with(activity).load(user.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendImageViewHolder.send_profile);
                }
                else{
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendImageViewHolder.send_profile);
                }

                // Captured as final so the click listener and the download thread use this item
                // even if the holder is later rebound.
                final MessageData s_image = chat_list.get(holder.getAdapterPosition());

                try {
                    if (s_image.getCreatedDate()!=null) {
                        sendImageViewHolder.chat_time.setText(getDate(s_image.getCreatedDate()));
                    } else {

                            Calendar calnder = Calendar.getInstance();
                            if (calnder.get(Calendar.HOUR) == 0) {
                                sendImageViewHolder.chat_time.setText(convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                            } else {
                                sendImageViewHolder.chat_time.setText(convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                            }

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A type-2 row above can be a picture or a location. A non-empty message there
                // means a location, so this picture starts a new group and keeps its avatar. An
                // empty message means a picture, so this one hides its avatar and time.
                if (holder.getAdapterPosition()!=0) {
                    if (chat_list.get(holder.getAdapterPosition()-1).getMessageTo() == Integer.parseInt(chat_user_info.getUserId())) {
                        if (chat_list.get(holder.getAdapterPosition()-1).getMessageType() == 2) {
                            if (!TextUtils.isEmpty(chat_list.get(holder.getAdapterPosition()-1).getMessage())) {
                                sendImageViewHolder.send_profile.setVisibility(View.VISIBLE);
                                sendImageViewHolder.chat_time.setVisibility(View.VISIBLE);
                            } else {
                                sendImageViewHolder.send_profile.setVisibility(View.INVISIBLE);
                                sendImageViewHolder.chat_time.setVisibility(View.GONE);
                            }
                        } else {
                            sendImageViewHolder.send_profile.setVisibility(View.VISIBLE);
                            sendImageViewHolder.chat_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sendImageViewHolder.send_profile.setVisibility(View.VISIBLE);
                        sendImageViewHolder.chat_time.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    sendImageViewHolder.send_profile.setVisibility(View.VISIBLE);
                    sendImageViewHolder.chat_time.setVisibility(View.VISIBLE);
                }

                // isSuccessSend means the server holds the file. Before that, the item's
                // messageFiles holds the local source path that is still uploading.
                if (s_image.isSuccessSend()){
                    sendImageViewHolder.image_send_progress.setVisibility(View.GONE);
                    // The local copy's name is messageFiles with every "/" removed. Example:
                    // "/uploads/chat/a.jpg" is looked for as send_photos_path +
                    // "/uploadschata.jpg". The same naming is used when the download thread saves
                    // the file.
                    if (checkFile(Constant.send_photos_path+"/"+s_image.getMessageFiles().replace("/",""))){
                        sendImageViewHolder.image_send_down.setVisibility(View.GONE);
                        Glide.with(activity).load(Constant.send_photos_path+"/"+s_image.getMessageFiles().replace("/",""))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(sendImageViewHolder.send_image);
                    }else{
                        // No local copy exists, so the thumbnail is loaded from baseUrl plus
                        // messageFiles and the download badge invites a tap that saves it.
                        sendImageViewHolder.image_send_down.setVisibility(View.VISIBLE);
                        sendImageViewHolder.image_send_down.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_download));
                        Glide.with(activity).load(s_image.getBaseUrl()+s_image.getMessageFiles())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(sendImageViewHolder.send_image);
                    }
                }
                else{
                        // The upload is not confirmed yet, so the thumbnail loads straight from
                        // the local source held in messageFiles.
                        Glide.with(activity).load(s_image.getMessageFiles()).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(sendImageViewHolder.send_image);
                        // A failed upload shows the upload badge in place of the spinner; tapping
                        // it retries through uploadChatFile. Otherwise the upload is still running
                        // and only the spinner shows.
                        if (s_image.isFailed()){
                            sendImageViewHolder.image_send_progress.setVisibility(View.GONE);
                            sendImageViewHolder.image_send_down.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_upload));
                            sendImageViewHolder.image_send_down.setVisibility(View.VISIBLE);
                        }
                        else{
                            sendImageViewHolder.image_send_down.setVisibility(View.GONE);
                            sendImageViewHolder.image_send_progress.setVisibility(View.VISIBLE);
                        }


                }
                // A new listener is set on every bind, replacing the one from the holder's
                // previous item.
                sendImageViewHolder.send_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both storage permissions are needed for any action. Without them the tap
                        // only asks for them, so the user has to tap again once they are granted.
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                            if (s_image.isSuccessSend()) {
                                // A local copy opens in an external image viewer. Without one, the
                                // tap starts a download.
                                if (checkFile(Constant.send_photos_path + "/" + s_image.getMessageFiles().replace("/", ""))) {
                                // FileProvider builds a content URI under the authority
                                // packageName + ".provider". A provider with that authority must
                                // be declared for the app, or getUriForFile throws.
                                Uri photoURI1 = FileProvider.getUriForFile(activity,
                                        activity.getPackageName() + ".provider",
                                        new File(Constant.send_photos_path + "/" + s_image.getMessageFiles().replace("/", "")));
                                Intent intent = new Intent(Intent.ACTION_VIEW, photoURI1);
                                    intent.setDataAndType(photoURI1, "image/*");
                                    // The read grant lets the viewer app open the content URI it
                                    // is handed.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    activity.startActivity(intent);
                            } else {
                                // Swaps the download badge for the spinner before the thread
                                // starts, so the row shows progress at once.
                                sendImageViewHolder.image_send_down.setVisibility(View.GONE);
                                sendImageViewHolder.image_send_progress.setVisibility(View.VISIBLE);
                                // mkdir creates only the last directory of the path, so its parent
                                // must already exist.
                                if (!new File(Constant.send_photos_path).exists()) {
                                    new File(Constant.send_photos_path).mkdir();
                                }
                                // A plain Thread, not tied to the holder's lifecycle. If the row
                                // is recycled mid-download, the UI callback still changes the
                                // holder it captured.
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The file's URL is baseUrl and messageFiles joined as
                                            // plain text, the same address the thumbnail loads
                                            // from.
                                            URL url = new URL(s_image.getBaseUrl() + s_image.getMessageFiles());
                                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                            connection.setDoInput(true);
                                            connection.connect();
                                            //due to connection establish, the input stream from httoconnection will be taken.
                                            InputStream input = connection.getInputStream();
                                            // Image downloads are decoded to a Bitmap and
                                            // re-encoded as PNG, whatever the server format or
                                            // file extension. A stream that cannot be decoded is
                                            // not saved.
                                            Bitmap bitmap = BitmapFactory.decodeStream(input);
                                            if (bitmap == null) {
                                                throw new IOException("Not an image: " + url);
                                            }
                                            // Saved under the name checkFile tests on the next
                                            // bind and tap, so a finished download shows the local
                                            // copy from then on.
                                            File mydir = new File(Constant.send_photos_path + "/" + s_image.getMessageFiles().replace("/", ""));
                                            String path = mydir.toString();
                                            OutputStream fOut = new FileOutputStream(path);
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                            fOut.close();
                                            // Asks the media scanner to index the new file so
                                            // gallery apps can see it.
                                            Intent media_scn_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            Uri content_uri = Uri.fromFile(mydir);
                                            media_scn_intent.setData(content_uri);
                                             activity.sendBroadcast(media_scn_intent);
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            // View changes must happen on the main thread, so only
                                            // the spinner hide is posted back through
                                            // runOnUiThread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendImageViewHolder.image_send_progress.setVisibility(View.GONE);
                                                }
                                            });
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            }
                        } else {
                            // Before a successful send, a tap acts only on a failed upload. A tap
                            // while the upload is still in progress does nothing.
                            if (s_image.isFailed()) {
                                // The retry passes 2 for a picture, whose message is empty, and 5
                                // when a message is present. The local key, the file path and the
                                // message are passed through unchanged.
                                if (TextUtils.isEmpty(s_image.getMessage())) {
                                    sendImageViewHolder.image_send_down.setVisibility(View.GONE);
                                    sendImageViewHolder.image_send_progress.setVisibility(View.VISIBLE);
                                    activity.uploadChatFile(2, s_image.getMessageLocalKey(), 2, s_image.getMessageFiles(), s_image.getMessage());
                                } else {
                                    activity.uploadChatFile(2, s_image.getMessageLocalKey(), 5, s_image.getMessageFiles(), s_image.getMessage());
                                }
                            }
                        }
                        }

                        else{
                            // Requests both storage permissions with request code 1010. Whatever
                            // happens next depends on how the activity handles the result.
                            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1010);

                        }
                    }
                });
                break;

            // Fills the sent half of item_video the same way as sent images. The thumbnail comes
            // from the video path through Glide, and the duration text comes from the message.
            case SEND_VIDEO:
                final SendVideoViewHolder sendVideoViewHolder= (SendVideoViewHolder)holder;
                sendVideoViewHolder.send_video_layout.setVisibility(View.VISIBLE);
                sendVideoViewHolder.receive_video_layout.setVisibility(View.GONE);

                if (user.getImages().size()>0){
                    Glide.with(activity).load(user.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendVideoViewHolder.send_video_profile);
                }
                else{
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendVideoViewHolder.send_video_profile);
                }

                final MessageData s_video = chat_list.get(holder.getAdapterPosition());

                if (holder.getAdapterPosition()!=0) {
                    if (chat_list.get(holder.getAdapterPosition()-1).getMessageTo() == Integer.parseInt(chat_user_info.getUserId())) {
                        // Only the message type is compared, because type 3 means video with no
                        // other sub-kind. A run of sent videos shows the avatar and time only on
                        // its first row.
                        if (chat_list.get(holder.getAdapterPosition()-1).getMessageType() == 3) {
                            sendVideoViewHolder.send_video_profile.setVisibility(View.INVISIBLE);
                            sendVideoViewHolder.chat_time.setVisibility(View.GONE);
                        } else {
                            sendVideoViewHolder.send_video_profile.setVisibility(View.VISIBLE);
                            sendVideoViewHolder.chat_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sendVideoViewHolder.send_video_profile.setVisibility(View.VISIBLE);
                        sendVideoViewHolder.chat_time.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    sendVideoViewHolder.send_video_profile.setVisibility(View.VISIBLE);
                    sendVideoViewHolder.chat_time.setVisibility(View.VISIBLE);
                }

                // For video rows the message field carries the duration label shown on the tile.
                sendVideoViewHolder.send_video_duration.setText(s_video.getMessage());
                try {
                    if (s_video.getCreatedDate()!=null) {
                        sendVideoViewHolder.chat_time.setText(getDate(s_video.getCreatedDate()));
                    } else {

                        Calendar calnder = Calendar.getInstance();
                        if (calnder.get(Calendar.HOUR) == 0) {
                            sendVideoViewHolder.chat_time.setText(convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            sendVideoViewHolder.chat_time.setText(convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The server copy is confirmed here: a local file in send_videos_path is loaded if
                // present, otherwise the server URL is loaded and the download badge shows.
                if (s_video.isSuccessSend()){
                    sendVideoViewHolder.video_send_progress.setVisibility(View.GONE);
                        if (checkFile(Constant.send_videos_path+"/"+s_video.getMessageFiles().replace("/",""))){
                            sendVideoViewHolder.video_send_down.setVisibility(View.GONE);
                            Glide.with(activity).load(Constant.send_videos_path+"/"+s_video.getMessageFiles().replace("/",""))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(sendVideoViewHolder.send_video);
                        }
                        else {
                            sendVideoViewHolder.video_send_down.setVisibility(View.VISIBLE);
                            Glide.with(activity).load(s_video.getBaseUrl()+s_video.getMessageFiles())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(sendVideoViewHolder.send_video);
                        }

                }
                else{
                        // The upload is unconfirmed, so the tile loads from the local source in
                        // messageFiles and shows either the retry badge or the spinner.
                        Glide.with(activity).load(s_video.getMessageFiles())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(sendVideoViewHolder.send_video);
                        if (s_video.isFailed()){
                            sendVideoViewHolder.video_send_progress.setVisibility(View.GONE);
                            sendVideoViewHolder.video_send_down.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_upload));
                            sendVideoViewHolder.video_send_down.setVisibility(View.VISIBLE);
                        }
                        else{
                            sendVideoViewHolder.video_send_down.setVisibility(View.GONE);
                            sendVideoViewHolder.video_send_progress.setVisibility(View.VISIBLE);
                        }
                }


                sendVideoViewHolder.send_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                            if (s_video.isSuccessSend()) {
                                if (checkFile(Constant.send_videos_path + "/" + s_video.getMessageFiles().replace("/", ""))) {
                                    Uri photoURI1 = FileProvider.getUriForFile(activity,
                                            activity.getPackageName() + ".provider",
                                            new File(Constant.send_videos_path + "/" + s_video.getMessageFiles().replace("/", "")));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, photoURI1);
                                    intent.setDataAndType(photoURI1, "video/*");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    activity.startActivity(intent);
                                } else {
                                    sendVideoViewHolder.video_send_down.setVisibility(View.GONE);
                                    sendVideoViewHolder.video_send_progress.setVisibility(View.VISIBLE);
                                    // Creates the video folder once, only its last level, before
                                    // the first download writes into it.
                                    if (!new File(Constant.send_videos_path).exists()) {
                                        new File(Constant.send_videos_path).mkdir();
                                    }
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                URL url = new URL(s_video.getBaseUrl() + s_video.getMessageFiles());
                                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                                connection.setDoInput(true);
                                                connection.connect();
                                                //due to connection establish, the input stream from httoconnection will be taken.
                                                InputStream input = connection.getInputStream();
                                                File mydir = new File(Constant.send_videos_path + "/" + s_video.getMessageFiles().replace("/", ""));
                                                String path = mydir.toString();
                                                OutputStream fOut = new FileOutputStream(path);
                                                // The body is copied 1024 bytes at a time without
                                                // decoding, so the saved file keeps the server's
                                                // bytes. The loop ends when read returns -1 at end
                                                // of stream.
                                                byte data[] = new byte[1024];
                                                int count;
                                                while ((count = input.read(data)) > 0) {
                                                    fOut.write(data, 0, count);
                                                }
                                                fOut.close();
                                                Intent media_scn_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                Uri content_uri = Uri.fromFile(mydir);
                                                media_scn_intent.setData(content_uri);
                                                 activity.sendBroadcast(media_scn_intent);

                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sendVideoViewHolder.video_send_progress.setVisibility(View.GONE);
                                                    }
                                                });
                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                // A broken download is dropped, so the next tap fetches the video again.
                                                new File(Constant.send_videos_path + "/" + s_video.getMessageFiles().replace("/", "")).delete();
                                                activity.runOnUiThread(() -> {
                                                    sendVideoViewHolder.video_send_progress.setVisibility(View.GONE);
                                                    sendVideoViewHolder.video_send_down.setVisibility(View.VISIBLE);
                                                });
                                            }
                                        }
                                    };
                                    thread.start();
                                }
                            } else {
                                // Only a failed upload is retried. The message, here the duration
                                // label, is passed through to uploadChatFile.
                                if (s_video.isFailed()) {
                                    sendVideoViewHolder.video_send_down.setVisibility(View.GONE);
                                    sendVideoViewHolder.video_send_progress.setVisibility(View.VISIBLE);
                                    activity.uploadChatFile(3, s_video.getMessageLocalKey(), 3, s_video.getMessageFiles(), s_video.getMessage());
                                }
                            }
                        }

                        else{
                            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1010);

                        }
                    }
                });
                break;

            // Fills the sent half of item_audio. send_play acts as the play, pause, download or
            // retry button depending on the item's state, and send_seekbar follows playback.
            case SEND_AUDIO:
                final SendAudioViewHolder sendAudioViewHolder=(SendAudioViewHolder)holder;
                sendAudioViewHolder.send_audio_layout.setVisibility(View.VISIBLE);
                sendAudioViewHolder.receive_audio_layout.setVisibility(View.GONE);

                if (user.getImages().size()>0){
                    Glide.with(activity).load(user.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendAudioViewHolder.send_audio_profile);
                }
                else{
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendAudioViewHolder.send_audio_profile);
                }

                final MessageData s_audio = chat_list.get(holder.getAdapterPosition());

                try {
                    if (s_audio.getCreatedDate()!=null) {
                        sendAudioViewHolder.chat_time.setText(getDate(s_audio.getCreatedDate()));
                    } else {

                        Calendar calnder = Calendar.getInstance();
                        if (calnder.get(Calendar.HOUR) == 0) {
                            sendAudioViewHolder.chat_time.setText(convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            sendAudioViewHolder.chat_time.setText(convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (holder.getAdapterPosition()!=0) {
                    if (chat_list.get(holder.getAdapterPosition()-1).getMessageTo() == Integer.parseInt(chat_user_info.getUserId())) {
                        if (chat_list.get(holder.getAdapterPosition()-1).getMessageType() == 4) {
                            sendAudioViewHolder.send_audio_profile.setVisibility(View.INVISIBLE);
                            sendAudioViewHolder.chat_time.setVisibility(View.GONE);
                        } else {
                            sendAudioViewHolder.send_audio_profile.setVisibility(View.VISIBLE);
                            sendAudioViewHolder.chat_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sendAudioViewHolder.send_audio_profile.setVisibility(View.VISIBLE);
                        sendAudioViewHolder.chat_time.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    sendAudioViewHolder.send_audio_profile.setVisibility(View.VISIBLE);
                    sendAudioViewHolder.chat_time.setVisibility(View.VISIBLE);
                }

                // Sent and confirmed: the button shows iv_audio_puase when a local copy can play,
                // or iv_download when it must be fetched first. Unconfirmed: it shows the retry
                // badge on failure, otherwise it is hidden behind the spinner.
                if (s_audio.isSuccessSend()){
                    sendAudioViewHolder.audio_send_progress.setVisibility(View.GONE);
                    if (checkFile(Constant.send_audio_path+"/"+s_audio.getMessageFiles().replace("/",""))){
                        sendAudioViewHolder.send_play.setVisibility(View.VISIBLE);
                        sendAudioViewHolder.send_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_puase));
                    }else{
                        sendAudioViewHolder.send_play.setVisibility(View.VISIBLE);
                        sendAudioViewHolder.send_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_download));
                    }
                }
                else{
                    if (s_audio.isFailed()){
                        sendAudioViewHolder.audio_send_progress.setVisibility(View.GONE);
                        sendAudioViewHolder.send_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_upload));
                        sendAudioViewHolder.send_play.setVisibility(View.VISIBLE);
                    }
                    else{
                        sendAudioViewHolder.audio_send_progress.setVisibility(View.VISIBLE);
                        sendAudioViewHolder.send_play.setVisibility(View.GONE);
                    }

                }

                // Playback needs a local copy. The handler either drives mp for this row,
                // downloads the file, or retries a failed upload.
                sendAudioViewHolder.send_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                            if (s_audio.isSuccessSend()) {
                                if (checkFile(Constant.send_audio_path + "/" + s_audio.getMessageFiles().replace("/", ""))) {
                                    // Polls once a second and moves the seekbar to mp's position
                                    // in milliseconds. It stops when running is cleared, when
                                    // another row takes temp_audio_pos (resetting this seekbar to
                                    // 0), or when mp is null.
                                    final Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            // Set inside the thread, so it overrides the false
                                            // written just before start() and keeps this loop
                                            // running until completion clears it.
                                            running = true;
                                            int total = mp.getDuration();
                                            while (mp.getCurrentPosition()<=total&&running) {
                                                try {
                                                    // A one-second step, so the seekbar moves in jumps
                                                    // of about 1000 ms. An interrupt is only logged and
                                                    // the loop goes on.
                                                    Thread.sleep(1000);
                                                    // stop tracking once playback moved to another item or the player is gone
                                                    if (temp_audio_pos == holder.getAdapterPosition()) {
                                                        if (mp != null) {
                                                            sendAudioViewHolder.send_seekbar.setProgress(mp.getCurrentPosition());
                                                        } else {
                                                            break;
                                                        }
                                                    } else {
                                                        sendAudioViewHolder.send_seekbar.setProgress(0);
                                                        break;
                                                    }
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    };
                                    // Parses the plain file path as a Uri with no scheme, which
                                    // MediaPlayer.create opens as a local file.
                                    final Uri audioUri=Uri.parse(Constant.send_audio_path +"/"+ s_audio.getMessageFiles().replace("/",""));
                                    // A tap on a different row than the one loaded replaces the
                                    // player. Later taps on the same row just toggle pause and
                                    // resume.
                                    if (temp_audio_pos != holder.getAdapterPosition()) {
                                        if (mp!=null) {
                                            mp.stop();
                                            mp.release();
                                            mp=null;
                                        }
                                        // create returns a player that is already prepared, so
                                        // getDuration is valid right away and supplies the
                                        // seekbar's range in milliseconds.
                                        mp = MediaPlayer.create(activity,audioUri);
                                        sendAudioViewHolder.send_seekbar.setMax(mp.getDuration());
                                        // Rebinds the row that last held the player so its button
                                        // and seekbar go back to their idle look.
                                        notifyItemChanged(temp_audio_pos);
                                        mp.start();
                                        sendAudioViewHolder.send_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_play));
                                        // Clearing the flag before start() also ends any older
                                        // polling loop that checks it before the new thread sets
                                        // it again.
                                        running = false;
                                        thread.start();
                                    } else if (mp != null && mp.isPlaying()) {
                                        mp.pause();
                                        sendAudioViewHolder.send_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_puase));
                                    } else {
                                        mp.start();
                                        sendAudioViewHolder.send_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_play));
                                    }
                                    // Recorded after the player is set up, so the polling thread's
                                    // comparison holds from its first wake-up.
                                    temp_audio_pos = holder.getAdapterPosition();
                                    // Registered again on every tap. At the end of the track it
                                    // stops mp, ends polling, frees the row slot and resets the
                                    // seekbar and icon, so the next tap counts as a new row and
                                    // creates a fresh player.
                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            mp.stop();
                                            running = false;
                                            temp_audio_pos = -1;
                                            sendAudioViewHolder.send_seekbar.setProgress(0);
                                            sendAudioViewHolder.send_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_puase));
                                        }
                                    });

                                    // Only the release of a drag acts: the player jumps to the
                                    // chosen millisecond. Example: releasing at 3000 on a 6000 ms
                                    // clip seeks to the midpoint.
                                    sendAudioViewHolder.send_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {

                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                                mp.seekTo(seekBar.getProgress());
                                        }
                                    });
                                } else {
                                    // No local copy: the button is hidden and the spinner shown
                                    // while the file downloads to send_audio_path.
                                    sendAudioViewHolder.send_play.setVisibility(View.GONE);
                                    sendAudioViewHolder.send_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_puase));
                                    sendAudioViewHolder.audio_send_progress.setVisibility(View.VISIBLE);
                                    if (!new File(Constant.send_audio_path).exists()) {
                                        // mkdirs creates any missing parent directories too,
                                        // unlike the single-level mkdir used in the other download
                                        // paths.
                                        new File(Constant.send_audio_path).mkdirs();
                                    }

                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                URL url = new URL(s_audio.getBaseUrl() + s_audio.getMessageFiles());
                                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                                connection.setDoInput(true);
                                                connection.connect();
                                                //due to connection establish, the input stream from httoconnection will be taken.
                                                InputStream input = connection.getInputStream();
                                                File mydir = new File(Constant.send_audio_path + "/" + s_audio.getMessageFiles().replace("/", ""));
                                                String path = mydir.toString();
                                                OutputStream fOut = new FileOutputStream(path);

                                                byte data[] = new byte[1024];
                                                int count;
                                                while ((count = input.read(data)) > 0) {
                                                    fOut.write(data, 0, count);
                                                }
                                                fOut.close();
                                                Intent media_scn_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                Uri content_uri = Uri.fromFile(mydir);
                                                media_scn_intent.setData(content_uri);
                                                 activity.sendBroadcast(media_scn_intent);

                                                // After the file is saved, the spinner goes away and
                                                // the button comes back with iv_audio_puase, which
                                                // was set before the download. The next tap then
                                                // plays the file.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sendAudioViewHolder.audio_send_progress.setVisibility(View.GONE);
                                                        sendAudioViewHolder.send_play.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    thread.start();
                                }
                            } else {
                                // A failed audio upload is retried with 4 when the message is
                                // empty and 6 when it is not.
                                if (s_audio.isFailed()) {
                                    if (TextUtils.isEmpty(s_audio.getMessage())) {
                                        activity.uploadChatFile(4, s_audio.getMessageLocalKey(), 4, s_audio.getMessageFiles(), s_audio.getMessage());
                                    } else {
                                        activity.uploadChatFile(4, s_audio.getMessageLocalKey(), 6, s_audio.getMessageFiles(), s_audio.getMessage());
                                    }
                                }
                            }
                        }

                        else{
                            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1010);

                        }
                    }
                });
                break;

            // Fills the sent half of item_share_location with an image tile. A tap opens the
            // coordinates stored in the message in a maps app.
            case SEND_LOCATION:
                final SendLocationViewHolder sendLocationViewHolder=(SendLocationViewHolder)holder;
                sendLocationViewHolder.send_location_layout.setVisibility(View.VISIBLE);
                sendLocationViewHolder.receive_location_layout.setVisibility(View.GONE);
                final MessageData location_data = chat_list.get(holder.getAdapterPosition());
                if (user.getImages().size()>0){
                    Glide.with(activity).load(user.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendLocationViewHolder.send_location_profile);
                }
                else{
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendLocationViewHolder.send_location_profile);
                }

                // A confirmed location loads its tile from the server URL, while an unconfirmed
                // one loads the local source in messageFiles. No download or retry state exists
                // for locations.
                if (location_data.isSuccessSend()){
                    Glide.with(activity).load(location_data.getBaseUrl()+location_data.getMessageFiles())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendLocationViewHolder.send_location);
                }else{
                    Glide.with(activity).load(location_data.getMessageFiles())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendLocationViewHolder.send_location);
                }

                // A location above, meaning type 2 with a non-empty message, joins this row to its
                // group and hides its avatar and time. A picture above starts a new group.
                if (holder.getAdapterPosition()!=0) {
                    if (chat_list.get(holder.getAdapterPosition()-1).getMessageTo() == Integer.parseInt(chat_user_info.getUserId())) {
                        if (chat_list.get(holder.getAdapterPosition()-1).getMessageType() == 2) {
                            if (!TextUtils.isEmpty(chat_list.get(holder.getAdapterPosition()-1).getMessage())) {
                                sendLocationViewHolder.send_location_profile.setVisibility(View.INVISIBLE);
                                sendLocationViewHolder.chat_time.setVisibility(View.GONE);
                            } else {
                                sendLocationViewHolder.send_location_profile.setVisibility(View.VISIBLE);
                                sendLocationViewHolder.chat_time.setVisibility(View.VISIBLE);
                            }
                        } else {
                            sendLocationViewHolder.send_location_profile.setVisibility(View.VISIBLE);
                            sendLocationViewHolder.chat_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sendLocationViewHolder.send_location_profile.setVisibility(View.VISIBLE);
                        sendLocationViewHolder.chat_time.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    sendLocationViewHolder.send_location_profile.setVisibility(View.VISIBLE);
                    sendLocationViewHolder.chat_time.setVisibility(View.VISIBLE);
                }

                // location is a field of this listener object, reused across its taps and rebuilt
                // on each one.
                sendLocationViewHolder.send_location.setOnClickListener(new View.OnClickListener() {
                    String location;
                    @Override
                    public void onClick(View view) {
                        // Any failure is caught and ignored, for example a message with no "_" or
                        // no app to handle the intent, so the tap then has no visible effect.
                        try {
                            // The message holds latitude and longitude joined by "_". Example:
                            // "12.97_77.59" gives lat "12.97" and lan "77.59".
                            String latLng[] = location_data.getMessage().split("_");
                            String lat = latLng[0];
                            String lan = latLng[1].replace("_", "");
                            // Without a known current position (Constant.latitude null), a geo:
                            // URI just points at the shared spot. Otherwise a Google Maps
                            // directions URL runs from the shared spot to the current Constant
                            // coordinates.
                            if (Constant.latitude == null) {
                                location="geo:"+lat+","+lan;
                            } else {
                                location="http://maps.google.com/maps?saddr="+lat+","+lan+"&daddr="+Constant.latitude+","+ Constant.longitude;
                            }
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(location));
                            // Restricts the intent to the Google Maps app, so the tap does nothing
                            // if that app is not installed.
                            intent.setPackage("com.google.android.apps.maps");
                             activity.startActivity(intent);

                        }catch (Exception e){
                        }
                }
                });

                try {
                    if (location_data.getCreatedDate()!=null) {
                        sendLocationViewHolder.chat_time.setText(getDate(location_data.getCreatedDate()));
                    } else {

                        Calendar calnder = Calendar.getInstance();
                        if (calnder.get(Calendar.HOUR) == 0) {
                            sendLocationViewHolder.chat_time.setText(convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            sendLocationViewHolder.chat_time.setText(convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            // Shows the received half of item_msg with the partner's avatar. Grouping compares
            // against messages addressed to the logged-in user.
            case RECEIVE_MSG:
                SendMessageViewHolder sendMessageViewHolder1 = (SendMessageViewHolder)holder;
                sendMessageViewHolder1.send_msg_layout.setVisibility(View.GONE);
                sendMessageViewHolder1.recive_msg_lay.setVisibility(View.VISIBLE);
                final MessageData r_data = chat_list.get(holder.getAdapterPosition());
                sendMessageViewHolder1.recive_msg.setText(r_data.getMessage());
                // The partner's first profile image is the avatar on received rows; without one the
                // placeholder shows.
                if (chat_user_info.getImages()!=null && !chat_user_info.getImages().isEmpty()){
                    Glide.with(activity).load(chat_user_info.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendMessageViewHolder1.recive_msg_profile);
                }
                else{
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(sendMessageViewHolder1.recive_msg_profile);
                }

                // A received text directly below another received text hides its avatar and time,
                // so a run from the partner shows them once, on its first row.
                if (holder.getAdapterPosition()!=0) {
                    if (chat_list.get(holder.getAdapterPosition()-1).getMessageTo() == Integer.parseInt(user.getUserId())) {
                        if (chat_list.get(holder.getAdapterPosition()-1).getMessageType() == 1) {
                            sendMessageViewHolder1.recive_msg_profile.setVisibility(View.INVISIBLE);
                            sendMessageViewHolder1.chat_time.setVisibility(View.GONE);
                        } else {
                            sendMessageViewHolder1.recive_msg_profile.setVisibility(View.VISIBLE);
                            sendMessageViewHolder1.chat_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sendMessageViewHolder1.recive_msg_profile.setVisibility(View.VISIBLE);
                        sendMessageViewHolder1.chat_time.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    sendMessageViewHolder1.recive_msg_profile.setVisibility(View.VISIBLE);
                    sendMessageViewHolder1.chat_time.setVisibility(View.VISIBLE);
                }

                try {
                    if (r_data.getCreatedDate()!=null) {
                        sendMessageViewHolder1.chat_time.setText(getDate(r_data.getCreatedDate()));
                    } else {
                        Calendar calnder = Calendar.getInstance();
                        if (calnder.get(Calendar.HOUR) == 0) {
                            sendMessageViewHolder1.chat_time.setText(convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            sendMessageViewHolder1.chat_time.setText(convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            // Fills the received half of item_image. Received pictures are saved under
            // photos_path, a separate folder from sent ones, and have no upload states.
            case RECEIVE_IMAGE:
                final SendImageViewHolder receiveImageViewHolder = (SendImageViewHolder)holder;
                receiveImageViewHolder.send_image_layout.setVisibility(View.GONE);
                receiveImageViewHolder.receive_image_layout.setVisibility(View.VISIBLE);

                if (chat_user_info.getImages()!=null && !chat_user_info.getImages().isEmpty()){
                    Glide.with(activity).load(chat_user_info.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveImageViewHolder.recive_profile);
                }
                else{
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveImageViewHolder.recive_profile);
                }

                final MessageData r_image = chat_list.get(holder.getAdapterPosition());

                try {
                    if (r_image.getCreatedDate()!=null) {
                        receiveImageViewHolder.chat_time.setText(getDate(r_image.getCreatedDate()));
                    } else {

                        Calendar calnder = Calendar.getInstance();
                        if (calnder.get(Calendar.HOUR) == 0) {
                            receiveImageViewHolder.chat_time.setText(convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            receiveImageViewHolder.chat_time.setText(convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A local copy is shown only while read permission is granted. Without it the
                // network URL is loaded even though the file exists, and in both cases the
                // download badge is hidden.
                if (checkFile(Constant.photos_path + "/" + r_image.getMessageFiles().replace("/", ""))){
                    if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                        Glide.with(activity)
                                .load(Constant.photos_path + "/" + r_image.getMessageFiles().replace("/", ""))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(receiveImageViewHolder.recive_image);
                    }else{
                        Glide.with(activity)
                                .load(r_image.getBaseUrl()+r_image.getMessageFiles())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(receiveImageViewHolder.recive_image);
                    }
                    receiveImageViewHolder.image_down.setVisibility(View.GONE);
                    receiveImageViewHolder.image_progress.setVisibility(View.GONE);
                }else{
                    Glide.with(activity)
                            .load(r_image.getBaseUrl()+r_image.getMessageFiles())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveImageViewHolder.recive_image);
                    // Not downloaded yet: the thumbnail comes from the network and the download
                    // badge stays until a tap saves the file.
                    receiveImageViewHolder.image_down.setVisibility(View.VISIBLE);
                    receiveImageViewHolder.image_progress.setVisibility(View.GONE);
                }

                // Uses the same picture-versus-location test as sent images, on messages addressed
                // to the logged-in user. An empty message on a type-2 row above means a picture,
                // so this row hides its avatar and time.
                if (holder.getAdapterPosition()!=0) {
                    if (chat_list.get(holder.getAdapterPosition()-1).getMessageTo() == Integer.parseInt(user.getUserId())) {
                        if (chat_list.get(holder.getAdapterPosition()-1).getMessageType() == 2) {
                            if (!TextUtils.isEmpty(chat_list.get(holder.getAdapterPosition()-1).getMessage())) {
                                receiveImageViewHolder.recive_profile.setVisibility(View.VISIBLE);
                                receiveImageViewHolder.chat_time.setVisibility(View.VISIBLE);
                            } else {
                                receiveImageViewHolder.recive_profile.setVisibility(View.INVISIBLE);
                                receiveImageViewHolder.chat_time.setVisibility(View.GONE);
                            }
                        } else {
                            receiveImageViewHolder.recive_profile.setVisibility(View.VISIBLE);
                            receiveImageViewHolder.chat_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        receiveImageViewHolder.recive_profile.setVisibility(View.VISIBLE);
                        receiveImageViewHolder.chat_time.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    receiveImageViewHolder.recive_profile.setVisibility(View.VISIBLE);
                    receiveImageViewHolder.chat_time.setVisibility(View.VISIBLE);
                }

                // A saved picture opens in an external viewer. Otherwise the tap decodes the
                // download and saves it as PNG under photos_path, after which a rebind shows the
                // local copy.
                receiveImageViewHolder.recive_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                            if (checkFile(Constant.photos_path + "/" + r_image.getMessageFiles().replace("/", ""))) {
                                Uri photoURI1 = FileProvider.getUriForFile(activity,
                                        activity.getPackageName() + ".provider",
                                        new File(Constant.photos_path + "/" + r_image.getMessageFiles().replace("/", "")));
                                Intent intent = new Intent(Intent.ACTION_VIEW, photoURI1);
                                intent.setDataAndType(photoURI1, "image/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                 activity.startActivity(intent);

                            } else {
                                receiveImageViewHolder.image_down.setVisibility(View.GONE);
                                receiveImageViewHolder.image_progress.setVisibility(View.VISIBLE);
                                if (!new File(Constant.photos_path).exists()) {
                                    new File(Constant.photos_path).mkdir();
                                }
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try { URL url = new URL(r_image.getBaseUrl() + r_image.getMessageFiles());
                                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                        /*The doInput attribute indicates if the application wants to read from the URLConnection.*/
                                            connection.setDoInput(true);
                                        /*Opens a communications link to the resource referenced by the url.*/
                                            connection.connect();
                                        //due to connection establish, the input stream from httoconnection will be taken.
                                            InputStream input = connection.getInputStream();
                                            Bitmap bitmap = BitmapFactory.decodeStream(input);
                                            if (bitmap == null) {
                                                throw new IOException("Not an image: " + url);
                                            }
                                            File mydir = new File(Constant.photos_path + "/" + r_image.getMessageFiles().replace("/", ""));
                                            String path = mydir.toString();
                                            OutputStream fOut = new FileOutputStream(path);
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                        /*after operation in the output stream it should be closed(no flushing method is needed) */
                                            fOut.close();

                                            Intent media_scn_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            Uri content_uri = Uri.fromFile(mydir);
                                            media_scn_intent.setData(content_uri);
                                            activity.sendBroadcast(media_scn_intent);

                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    receiveImageViewHolder.image_progress.setVisibility(View.GONE);
                                                }
                                            });

                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            }
                        } else {
                            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1010);

                        }
                    }
                });
                break;

            // Fills the received half of item_video. Saved copies live in videos_path, and the
            // duration label comes from the message as on sent rows.
            case RECEIVE_VIDEO:
                final SendVideoViewHolder receiveVideoViewHolder= (SendVideoViewHolder)holder;
                receiveVideoViewHolder.send_video_layout.setVisibility(View.GONE);
                receiveVideoViewHolder.receive_video_layout.setVisibility(View.VISIBLE);

                if (chat_user_info.getImages()!=null && !chat_user_info.getImages().isEmpty()){
                    Glide.with(activity).load(chat_user_info.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveVideoViewHolder.recive_video_profile);
                }
                else{
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveVideoViewHolder.recive_video_profile);
                }

                final MessageData r_video = chat_list.get(holder.getAdapterPosition());

                try {
                    if (r_video.getCreatedDate()!=null) {
                        receiveVideoViewHolder.chat_time.setText(getDate(r_video.getCreatedDate()));
                    } else {

                        Calendar calnder = Calendar.getInstance();
                        if (calnder.get(Calendar.HOUR) == 0) {
                            receiveVideoViewHolder.chat_time.setText(convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            receiveVideoViewHolder.chat_time.setText(convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                receiveVideoViewHolder.receive_video_duration.setText(r_video.getMessage());

                if (holder.getAdapterPosition()!=0) {
                    if (chat_list.get(holder.getAdapterPosition()-1).getMessageTo() == Integer.parseInt(user.getUserId())) {
                        if (chat_list.get(holder.getAdapterPosition()-1).getMessageType() == 3) {
                            receiveVideoViewHolder.recive_video_profile.setVisibility(View.INVISIBLE);
                            receiveVideoViewHolder.chat_time.setVisibility(View.GONE);
                        } else {
                            receiveVideoViewHolder.recive_video_profile.setVisibility(View.VISIBLE);
                            receiveVideoViewHolder.chat_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        receiveVideoViewHolder.recive_video_profile.setVisibility(View.VISIBLE);
                        receiveVideoViewHolder.chat_time.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    receiveVideoViewHolder.recive_video_profile.setVisibility(View.VISIBLE);
                    receiveVideoViewHolder.chat_time.setVisibility(View.VISIBLE);
                }

                // As with received images, the saved file is used only while read permission is
                // granted. Otherwise the tile loads from the server URL.
                if (checkFile(Constant.videos_path + "/" + r_video.getMessageFiles().replace("/", ""))){
                    if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                        Glide.with(activity)
                                .load(Constant.videos_path + "/" + r_video.getMessageFiles().replace("/", ""))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(receiveVideoViewHolder.recive_video);
                    }else{
                        Glide.with(activity)
                                .load(r_video.getBaseUrl()+r_video.getMessageFiles())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(receiveVideoViewHolder.recive_video);
                    }
                    receiveVideoViewHolder.video_down.setVisibility(View.GONE);
                    receiveVideoViewHolder.video_progress.setVisibility(View.GONE);
                }else{
                    Glide.with(activity)
                            .load(r_video.getBaseUrl()+r_video.getMessageFiles())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveVideoViewHolder.recive_video);
                    receiveVideoViewHolder.video_down.setVisibility(View.VISIBLE);
                    receiveVideoViewHolder.video_progress.setVisibility(View.GONE);
                }

                receiveVideoViewHolder.recive_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                            if (checkFile(Constant.videos_path + "/" + r_video.getMessageFiles().replace("/", ""))) {
                                Uri photoURI1 = FileProvider.getUriForFile(activity,
                                        activity.getPackageName() + ".provider",
                                        new File(Constant.videos_path + "/" + r_video.getMessageFiles().replace("/", "")));
                                Intent intent = new Intent(Intent.ACTION_VIEW, photoURI1);
                                intent.setDataAndType(photoURI1, "video/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(intent);
                        } else {
                            receiveVideoViewHolder.video_down.setVisibility(View.GONE);
                            receiveVideoViewHolder.video_progress.setVisibility(View.VISIBLE);
                            if (!new File(Constant.videos_path).exists()) {
                                new File(Constant.videos_path).mkdir();
                            }

                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        URL url = new URL(r_video.getBaseUrl() + r_video.getMessageFiles());
                                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                        /*The doInput attribute indicates if the application wants to read from the URLConnection.*/
                                        connection.setDoInput(true);
                                        /*Opens a communications link to the resource referenced by the url.*/
                                        connection.connect();
                                        //due to connection establish, the input stream from httoconnection will be taken.
                                        InputStream input = connection.getInputStream();
                                        File mydir = new File(Constant.videos_path + "/" + r_video.getMessageFiles().replace("/", ""));
                                        String path = mydir.toString();
                                        OutputStream fOut = new FileOutputStream(path);
                                        byte data[] = new byte[1024];
                                        int count;
                                        while ((count = input.read(data)) > 0) {
                                            fOut.write(data, 0, count);
                                        }
                                        fOut.close();

                                        Intent media_scn_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri content_uri = Uri.fromFile(mydir);
                                        media_scn_intent.setData(content_uri);
                                         activity.sendBroadcast(media_scn_intent);
                                         activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                               receiveVideoViewHolder.video_progress.setVisibility(View.GONE);
                                            }
                                        });

                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A broken download is dropped, so the next tap fetches the video again.
                                        new File(Constant.videos_path + "/" + r_video.getMessageFiles().replace("/", "")).delete();
                                        activity.runOnUiThread(() -> {
                                            receiveVideoViewHolder.video_progress.setVisibility(View.GONE);
                                            receiveVideoViewHolder.video_down.setVisibility(View.VISIBLE);
                                        });
                                    }
                                }
                            };
                            thread.start();
                        }
                        } else {
                            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1010);

                        }
                    }
                });
                break;

            // Fills the received half of item_audio. It shares the static player, temp_audio_pos
            // and running with sent audio rows, so starting one side stops the other.
            case RECEIVE_AUDIO:
                final SendAudioViewHolder receiveAudioViewHolder = (SendAudioViewHolder)holder;
                receiveAudioViewHolder.send_audio_layout.setVisibility(View.GONE);
                receiveAudioViewHolder.receive_audio_layout.setVisibility(View.VISIBLE);

                if (chat_user_info.getImages()!=null && !chat_user_info.getImages().isEmpty()){
                    Glide.with(activity).load(chat_user_info.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveAudioViewHolder.receive_audio_profile);
                }
                else{
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveAudioViewHolder.receive_audio_profile);
                }

                final MessageData r_audio = chat_list.get(holder.getAdapterPosition());

                try {
                    if (r_audio.getCreatedDate()!=null) {
                        receiveAudioViewHolder.chat_time.setText(getDate(r_audio.getCreatedDate()));
                    } else {

                        Calendar calnder = Calendar.getInstance();
                        if (calnder.get(Calendar.HOUR) == 0) {
                            receiveAudioViewHolder.chat_time.setText(convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            receiveAudioViewHolder.chat_time.setText(convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (holder.getAdapterPosition()!=0) {
                    if (chat_list.get(holder.getAdapterPosition()-1).getMessageTo() == Integer.parseInt(user.getUserId())) {
                        if (chat_list.get(holder.getAdapterPosition()-1).getMessageType() == 4) {
                            receiveAudioViewHolder.receive_audio_profile.setVisibility(View.INVISIBLE);
                            receiveAudioViewHolder.chat_time.setVisibility(View.GONE);
                        } else {
                            receiveAudioViewHolder.receive_audio_profile.setVisibility(View.VISIBLE);
                            receiveAudioViewHolder.chat_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        receiveAudioViewHolder.receive_audio_profile.setVisibility(View.VISIBLE);
                        receiveAudioViewHolder.chat_time.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    receiveAudioViewHolder.receive_audio_profile.setVisibility(View.VISIBLE);
                    receiveAudioViewHolder.chat_time.setVisibility(View.VISIBLE);
                }

                // The button shows iv_audio_puase when a saved copy exists and iv_download
                // otherwise. The spinner is hidden either way because no transfer is running at
                // bind time.
                if (checkFile(Constant.audio_path+"/"+r_audio.getMessageFiles().replace("/",""))){

                    receiveAudioViewHolder.receive_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_puase));
                    receiveAudioViewHolder.audio_progress.setVisibility(View.GONE);
                }else{
                    receiveAudioViewHolder.receive_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_download));
                    receiveAudioViewHolder.audio_progress.setVisibility(View.GONE);
                }
                receiveAudioViewHolder.receive_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                            if (checkFile(Constant.audio_path + "/" + r_audio.getMessageFiles().replace("/", ""))) {

                                // Same polling as for sent audio: once a second it copies mp's
                                // position to receive_seekbar and stops when the row loses
                                // temp_audio_pos, mp goes null or running is cleared.
                                final Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        running = true;
                                        int total = mp.getDuration();
                                        while (mp.getCurrentPosition()<=total&&running) {
                                            try {
                                                Thread.sleep(1000);
                                                // stop tracking once playback moved to another item or the player is gone
                                                if (temp_audio_pos == holder.getAdapterPosition()) {
                                                    if (mp != null) {
                                                        receiveAudioViewHolder.receive_seekbar.setProgress(mp.getCurrentPosition());
                                                    } else {
                                                        break;
                                                    }
                                                } else {
                                                    receiveAudioViewHolder.receive_seekbar.setProgress(0);
                                                    break;
                                                }
                                            }
                                            catch(InterruptedException e){
                                                e.printStackTrace();
                                            } }
                                    }
                                };
                                final Uri audioUri=Uri.parse(Constant.audio_path +"/"+ r_audio.getMessageFiles().replace("/",""));

                                // A tap on a new row releases the old player and starts this file
                                // from the start. Taps on the same row toggle pause and resume.
                                if (temp_audio_pos != holder.getAdapterPosition()) {
                                    if (mp!=null){
                                        mp.stop();
                                        mp.release();
                                        mp=null;
                                    }
                                    mp = MediaPlayer.create(activity,audioUri);
                                    receiveAudioViewHolder.receive_seekbar.setMax(mp.getDuration());
                                    // Rebinds the previously playing row so it drops its playing
                                    // icon and seekbar position.
                                    notifyItemChanged(temp_audio_pos);
                                    mp.start();
                                    receiveAudioViewHolder.receive_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_play));
                                    thread.start();
                                } else if (mp != null && mp.isPlaying()) {
                                    mp.pause();
                                    receiveAudioViewHolder.receive_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_puase));
                                } else {
                                    mp.start();
                                    receiveAudioViewHolder.receive_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_play));
                                }

                                // At the end of the track, mp is stopped, polling ends, the row
                                // slot is freed and the controls reset, so the next tap on this
                                // row builds a new player.
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mp.stop();
                                        running = false;
                                        temp_audio_pos = -1;
                                        receiveAudioViewHolder.receive_seekbar.setProgress(0);
                                        receiveAudioViewHolder.receive_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_puase));
                                    }
                                });
                                // Here the row is recorded after the completion listener is
                                // attached, but still before the first polling wake-up one second
                                // later.
                                temp_audio_pos = holder.getAdapterPosition();
                                receiveAudioViewHolder.receive_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                        Log.d("Data", "onProgressChanged: ====>" + i+"===>"+mp.getDuration());
                                        // A progress equal to the full duration, from polling or a
                                        // drag to the end, stops mp and loads a fresh player for
                                        // this file. Example: with a 5000 ms clip, progress 5000
                                        // resets the bar to 0 and reloads the file.
                                        if(i==mp.getDuration()){
                                            mp.stop();
                                            receiveAudioViewHolder.receive_seekbar.setProgress(0);
                                            mp = MediaPlayer.create(activity,audioUri);
                                            receiveAudioViewHolder.receive_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_puase));
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                        // Releasing the thumb seeks the current player to the
                                        // chosen millisecond.
                                        mp.seekTo(seekBar.getProgress());

                                    }
                                });

                            } else {
                                // The button hides while the file downloads to audio_path. The UI
                                // callback shows it again with the iv_audio_puase icon set here.
                                receiveAudioViewHolder.receive_play.setVisibility(View.GONE);
                                receiveAudioViewHolder.receive_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_audio_puase));
                                receiveAudioViewHolder.audio_progress.setVisibility(View.VISIBLE);
                                if (!new File(Constant.audio_path).exists()) {
                                    new File(Constant.audio_path).mkdir();
                                }

                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            URL url = new URL(r_audio.getBaseUrl() + r_audio.getMessageFiles());
                                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                            /*The doInput attribute indicates if the application wants to read from the URLConnection.*/
                                            connection.setDoInput(true);
                                            /*Opens a communications link to the resource referenced by the url.*/
                                            connection.connect();
                                            //due to connection establish, the input stream from httoconnection will be taken.
                                            InputStream input = connection.getInputStream();
                                            File mydir = new File(Constant.audio_path + "/" + r_audio.getMessageFiles().replace("/", ""));
                                            String path = mydir.toString();
                                            OutputStream fOut = new FileOutputStream(path);

                                            byte data[] = new byte[1024];
                                            int count;
                                            while ((count = input.read(data)) > 0) {
                                                fOut.write(data, 0, count);
                                            }
                                            fOut.close();

                                            Intent media_scn_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            Uri content_uri = Uri.fromFile(mydir);
                                            media_scn_intent.setData(content_uri);
                                             activity.sendBroadcast(media_scn_intent);
                                             activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                   receiveAudioViewHolder.audio_progress.setVisibility(View.GONE);
                                                   receiveAudioViewHolder.receive_play.setVisibility(View.VISIBLE);
                                                }
                                            });

                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            }
                        } else {
                            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1010);

                        }
                    }
                });
                break;

            // Fills the received half of item_share_location. The tile source and the tap handling
            // follow the sent location rows.
            case RECEIVE_LOCATION:
                final SendLocationViewHolder receiveLocationViewHolder=(SendLocationViewHolder)holder;
                receiveLocationViewHolder.send_location_layout.setVisibility(View.GONE);
                receiveLocationViewHolder.receive_location_layout.setVisibility(View.VISIBLE);
                final MessageData rec_location_data = chat_list.get(holder.getAdapterPosition());
                if (chat_user_info.getImages()!=null && !chat_user_info.getImages().isEmpty()){
                    Glide.with(activity).load(chat_user_info.getImages().get(0).getUrl())
                            .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveLocationViewHolder.recive_location_profile);
                }
                else{
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(receiveLocationViewHolder.recive_location_profile);
                }

                // On messages addressed to the logged-in user, a location above with a non-empty
                // message joins this row to its group and hides its avatar and time.
                if (holder.getAdapterPosition()!=0) {
                    if (chat_list.get(holder.getAdapterPosition()-1).getMessageTo() == Integer.parseInt(user.getUserId())) {
                        if (chat_list.get(holder.getAdapterPosition()-1).getMessageType() == 2) {
                            if (!TextUtils.isEmpty(chat_list.get(holder.getAdapterPosition()-1).getMessage())) {
                                receiveLocationViewHolder.recive_location_profile.setVisibility(View.INVISIBLE);
                                receiveLocationViewHolder.chat_time.setVisibility(View.GONE);
                            } else {
                                receiveLocationViewHolder.recive_location_profile.setVisibility(View.VISIBLE);
                                receiveLocationViewHolder.chat_time.setVisibility(View.VISIBLE);
                            }
                        } else {
                            receiveLocationViewHolder.recive_location_profile.setVisibility(View.VISIBLE);
                            receiveLocationViewHolder.chat_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        receiveLocationViewHolder.recive_location_profile.setVisibility(View.VISIBLE);
                        receiveLocationViewHolder.chat_time.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    receiveLocationViewHolder.recive_location_profile.setVisibility(View.VISIBLE);
                    receiveLocationViewHolder.chat_time.setVisibility(View.VISIBLE);
                }
                // A received location with isSuccessSend set loads its tile from the server URL.
                // Otherwise messageFiles is loaded as given.
                if (rec_location_data.isSuccessSend()){
                    Glide.with(activity).load(rec_location_data.getBaseUrl()+rec_location_data.getMessageFiles())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveLocationViewHolder.recive_location);
                }else{
                    Glide.with(activity).load(rec_location_data.getMessageFiles())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(receiveLocationViewHolder.recive_location);
                }


                // Builds a geo: URI, or a directions URL when a current position is known in
                // Constant, from the "_"-separated coordinates in the message, and opens it in
                // Google Maps.
                receiveLocationViewHolder.recive_location.setOnClickListener(new View.OnClickListener() {
                    String location;
                    @Override
                    public void onClick(View view) {
                        try {
                            String latLng[] = rec_location_data.getMessage().split("_");
                            String lat = latLng[0];
                            String lan = latLng[1].replace("_", "");
                            if (Constant.latitude == null) {
                                location="geo:"+lat+","+lan;
                            } else {
                                location="http://maps.google.com/maps?saddr="+lat+","+lan+"&daddr="+Constant.latitude+","+ Constant.longitude;
                            }
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(location));
                            intent.setPackage("com.google.android.apps.maps");
                             activity.startActivity(intent);

                        }catch (Exception e){
                        }
                    }
                });

                try {
                    if (rec_location_data.getCreatedDate()!=null) {
                        receiveLocationViewHolder.chat_time.setText(getDate(rec_location_data.getCreatedDate()));
                    } else {

                        Calendar calnder = Calendar.getInstance();
                        if (calnder.get(Calendar.HOUR) == 0) {
                            receiveLocationViewHolder.chat_time.setText(convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            receiveLocationViewHolder.chat_time.setText(convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            // Call entries the user made to the partner hide their card, so they show as empty
            // rows.
            case VIDEO_CALL:
                VideoCallViewHolder videoCallViewHolder=(VideoCallViewHolder)holder;
                videoCallViewHolder.video_lay.setVisibility(View.GONE);
                break;

            case VOICE_CALL:
                VoiceCallViewHolder voiceCallViewHolder=(VoiceCallViewHolder)holder;
                voiceCallViewHolder.voice_lay.setVisibility(View.GONE);
                break;

            // Call entries addressed to the logged-in user show their card with "Missed video call
            // at" and the time from createdDate, or the current time when it is missing.
            case R_VIDEO_CALL:
                VideoCallViewHolder r_videoCallViewHolder=(VideoCallViewHolder)holder;
                r_videoCallViewHolder.video_lay.setVisibility(View.VISIBLE);
                MessageData r_call_Entity = chat_list.get(holder.getAdapterPosition());
                try {
                    if (r_call_Entity.getCreatedDate()!=null) {
                        r_videoCallViewHolder.video_text.setText("Missed video call at "+getDate(r_call_Entity.getCreatedDate()));
                    } else {

                        Calendar calnder = Calendar.getInstance();
                        if (calnder.get(Calendar.HOUR) == 0) {
                            r_videoCallViewHolder.video_text.setText("Missed video call at "+convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            r_videoCallViewHolder.video_text.setText("Missed video call at "+convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            // Same as the video entry, with the voice card and the "Missed voice call at" text.
            case R_VOICE_CALL:
                VoiceCallViewHolder r_voiceCallViewHolder=(VoiceCallViewHolder)holder;
                r_voiceCallViewHolder.voice_lay.setVisibility(View.VISIBLE);
                MessageData r_v_call_Entity = chat_list.get(holder.getAdapterPosition());
                try {
                    if (r_v_call_Entity.getCreatedDate()!=null) {
                        r_voiceCallViewHolder.voice_text.setText("Missed voice call at "+getDate(r_v_call_Entity.getCreatedDate()));
                    } else {

                        Calendar calnder = Calendar.getInstance();
                        if (calnder.get(Calendar.HOUR) == 0) {
                            r_voiceCallViewHolder.voice_text.setText("Missed voice call at "+convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        } else {
                            r_voiceCallViewHolder.voice_text.setText("Missed voice call at "+convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Checks one permission but, when it is missing, requests the whole REQUESTED_PERMISSIONS set
     * with the given request code and returns false. It returns true only when the permission is
     * already granted.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }
    /**
     * The two storage permissions that checkSelfPermission requests together.
     */
    private static final String[] REQUESTED_PERMISSIONS =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
    private int PERMISSION_REQ_ID = 100;

    /**
     * Turns a server timestamp into clock text such as "03:07 PM". It returns null when parsing
     * fails, because the ParseException is caught here even though the method declares it.
     */
    public String getDate(String str_date) throws ParseException{   /*Parses a timestamp string and returns it as 12-hour clock time */
        // The trailing Z is matched as literal text and no zone is set on the format, so the date
        // and time fields are read in the device's default time zone.
        SimpleDateFormat dateFormatd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Local time zone
        Calendar calnder = Calendar.getInstance();
        try {
            calnder.setTime(dateFormatd.parse(str_date));
            // As in the binds, Calendar.HOUR 0 becomes 12. Example: "2000-01-01T00:45:00.000Z"
            // gives "12:45 AM", and an hour of 13 gives "01:45 PM".
            if (calnder.get(Calendar.HOUR) == 0) {
                return convertTime(12, calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM));
            } else {
                return convertTime(calnder.get(Calendar.HOUR), calnder.get(Calendar.MINUTE), calnder.get(Calendar.AM_PM));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    private String gmmIntentUri;
    /**
     * Callers pass a 12-hour value from 1 to 12, so the modulo step does not run for them. Passing
     * 15 would become 3.
     */
    private String convertTime(int hours, int min, int pm) {
        int hour=hours;  //here the time format is converted to 12 hours format from 24 hrs format then converted as a string.
        if (hours>12){
            hour=hours%12;

        }
        // Pads hour and minute to two digits and adds the AM or PM marker. Example: (9, 5,
        // Calendar.PM) gives "09:05 PM".
        return (String.format("%02d:%02d ", hour, min) + (pm == Calendar.PM ? "PM" : "AM"));
    }

    /**
     * Decides for every media row whether to use the saved copy or the network and download state.
     * It checks existence only, so a partly written file also counts as present.
     */
    public boolean checkFile(String path){  //checking the file as a string path with if it is exists return a boolean
        File file = new File(path);
        return file.exists();
    }

    /**
     * Serves both text codes: each view holds a sent half and a received half, and chat_time is
     * shared between them.
     */
    private class SendMessageViewHolder extends RecyclerView.ViewHolder
    {
        TextView send_msg;
        ImageView send_msg_profile;
        RelativeLayout send_msg_layout;
        RelativeLayout recive_msg_lay;
        TextView recive_msg;
        TextView chat_time;
        ImageView recive_msg_profile;
        public SendMessageViewHolder(View itemView) {
            super(itemView);
            send_msg=itemView.findViewById(R.id.send_msg);
            send_msg_profile=itemView.findViewById(R.id.send_msg_profile);
            send_msg_layout=itemView.findViewById(R.id.send_msg_layout);
            recive_msg_lay=itemView.findViewById(R.id.recive_msg_lay);
            recive_msg=itemView.findViewById(R.id.recive_msg);
            chat_time=itemView.findViewById(R.id.chat_time);
            recive_msg_profile=itemView.findViewById(R.id.recive_msg_profile);
        }
    }

    /**
     * Holds the item_empty layout for the unmatched code 0; onBindViewHolder leaves it unbound.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder
    {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Serves both image codes. Sent rows use the send_ and image_send_ views, received rows use
     * the recive_, image_down and image_progress views, and chat_time is shared.
     */
    private class SendImageViewHolder extends RecyclerView.ViewHolder{
        ImageView send_image;
        ImageView send_profile;
        ImageView recive_image;
        ImageView recive_profile;
        ImageView image_down;
        ImageView image_send_down;
        CustomTextView chat_time;
        RelativeLayout send_image_layout;
        RelativeLayout receive_image_layout;
        ProgressBar image_progress;
        ProgressBar image_send_progress;

        public SendImageViewHolder(View itemView) {
            super(itemView);
            send_image = itemView.findViewById(R.id.send_image);
            send_profile = itemView.findViewById(R.id.send_profile);
            recive_image = itemView.findViewById(R.id.recive_image);
            recive_profile = itemView.findViewById(R.id.recive_profile);
            image_down = itemView.findViewById(R.id.image_down);
            image_send_down =itemView.findViewById(R.id.image_send_down);
            chat_time=itemView.findViewById(R.id.chat_time);
            send_image_layout=itemView.findViewById(R.id.send_image_layout);
            receive_image_layout=itemView.findViewById(R.id.receive_image_layout);
            image_progress=itemView.findViewById(R.id.image_progress);
            image_send_progress=itemView.findViewById(R.id.image_send_progress);

        }
    }

    /**
     * Serves both video codes, with separate tile, avatar, duration, badge and spinner views for
     * each direction and one shared chat_time.
     */
    private class SendVideoViewHolder extends RecyclerView.ViewHolder{
        CustomTextView chat_time;
        CustomTextView receive_video_duration;
        CustomTextView send_video_duration;
        RelativeLayout send_video_layout;
        RelativeLayout receive_video_layout;
        SquareImageView send_video;
        SquareImageView recive_video;
        CircleImageView send_video_profile;
        CircleImageView recive_video_profile;
        ImageView video_down;
        ImageView video_send_down;
        ProgressBar video_progress;
        ProgressBar video_send_progress;

        public SendVideoViewHolder(View itemView) {
            super(itemView);
            chat_time=itemView.findViewById(R.id.chat_time);
            receive_video_duration=itemView.findViewById(R.id.receive_video_duration);
            send_video_duration=itemView.findViewById(R.id.send_video_duration);

            send_video_layout=itemView.findViewById(R.id.send_video_layout);
            receive_video_layout=itemView.findViewById(R.id.receive_video_layout);

            send_video=itemView.findViewById(R.id.send_video);
            recive_video=itemView.findViewById(R.id.recive_video);

            send_video_profile=itemView.findViewById(R.id.send_video_profile);
            recive_video_profile=itemView.findViewById(R.id.recive_video_profile);

            video_down=itemView.findViewById(R.id.video_down);
            video_send_down=itemView.findViewById(R.id.video_send_down);

            video_progress=itemView.findViewById(R.id.video_progress);
            video_send_progress=itemView.findViewById(R.id.video_send_progress);

        }
    }

    /**
     * Serves both audio codes. Each direction has its own play button, seekbar, avatar and
     * spinner, and the seekbars are driven from mp by the polling threads.
     */
    private class SendAudioViewHolder extends RecyclerView.ViewHolder{

        CustomTextView chat_time;
        RelativeLayout send_audio_layout;
        RelativeLayout receive_audio_layout;
        ImageView send_play;
        ImageView receive_play;
        SeekBar send_seekbar;
        SeekBar receive_seekbar;
        CircleImageView send_audio_profile;
        CircleImageView receive_audio_profile;
        ProgressBar audio_progress;
        ProgressBar audio_send_progress;
        public SendAudioViewHolder(View itemView) {
            super(itemView);
            chat_time=itemView.findViewById(R.id.chat_time);

            send_audio_layout=itemView.findViewById(R.id.send_audio_layout);
            receive_audio_layout=itemView.findViewById(R.id.receive_audio_layout);

            send_play=itemView.findViewById(R.id.send_play);
            receive_play=itemView.findViewById(R.id.receive_play);
            send_seekbar=itemView.findViewById(R.id.send_seekbar);
            receive_seekbar=itemView.findViewById(R.id.receive_seekbar);
            send_audio_profile=itemView.findViewById(R.id.send_audio_profile);
            receive_audio_profile=itemView.findViewById(R.id.receive_audio_profile);
            audio_progress=itemView.findViewById(R.id.audio_progress);
            audio_send_progress=itemView.findViewById(R.id.audio_send_progress);
        }
    }

    /**
     * Serves both location codes. Its fields are final because they are set once from the layout
     * when the holder is created.
     */
    private class SendLocationViewHolder extends RecyclerView.ViewHolder{
        private final CustomTextView chat_time;
        private final RelativeLayout send_location_layout;
        private final RelativeLayout receive_location_layout;
        private final ImageView send_location;
        private final ImageView send_location_profile;
        private final ImageView recive_location;
        private final ImageView recive_location_profile;

        public SendLocationViewHolder(View itemView) {
            super(itemView);
            chat_time=itemView.findViewById(R.id.chat_time);
            send_location_layout=itemView.findViewById(R.id.send_location_layout);
            receive_location_layout=itemView.findViewById(R.id.receive_location_layout);
            send_location=itemView.findViewById(R.id.send_location);
            send_location_profile=itemView.findViewById(R.id.send_location_profile);
            recive_location=itemView.findViewById(R.id.recive_location);
            recive_location_profile=itemView.findViewById(R.id.recive_location_profile);
        }
    }

    /**
     * Holds the card that bind hides for sent video calls and shows with the missed-call text for
     * received ones.
     */
    private class VideoCallViewHolder extends  RecyclerView.ViewHolder{
        CardView video_lay;
        CustomTextView video_text;

        public VideoCallViewHolder(View itemView) {
            super(itemView);
            video_lay=itemView.findViewById(R.id.video_lay);
            video_text=itemView.findViewById(R.id.video_text);
        }
    }

    /**
     * Voice-call counterpart of VideoCallViewHolder, using voice_lay and voice_text.
     */
    private class VoiceCallViewHolder extends RecyclerView.ViewHolder{
        CardView voice_lay;
        CustomTextView voice_text;
        public VoiceCallViewHolder(View itemView) {
            super(itemView);
            voice_lay=itemView.findViewById(R.id.voice_lay);
            voice_text=itemView.findViewById(R.id.voice_text);
        }
    }

    /**
     * One row per chat_list item, including items drawn with the empty layout.
     */
    @Override
    public int getItemCount() {
        return chat_list.size();
    }

    /**
     * Appends a live message and scrolls to the end. The scroll goes through the static
     * Chat_Activity.chat_recycler, so that field must be set before this is called.
     */
    public void addMessage(MessageData data){
        chat_list.add(data);
        // indexOf finds the first item equal to data, which for a newly appended item is the last
        // index unless an earlier item is equal to it.
        notifyItemInserted(chat_list.indexOf(data));
        Chat_Activity.chat_recycler.smoothScrollToPosition(chat_list.size()-1);
    }

    /**
     * Only stores the given Message in the message field.
     */
    public void addBase(Message message){
        this.message = message;
    }

    /**
     * Appends without scrolling and notifies just the inserted position.
     */
    public void addMessageList(MessageData data){
        chat_list.add(data);
        notifyItemInserted(chat_list.indexOf(data));
    }
    /**
     * Emptied by the constructor, which runs after this initializer.
     */
    ArrayList<Integer> temp_pos = new ArrayList<>();
    /**
     * Shared by all audio polling threads: a thread sets it on start, the completion listeners
     * clear it, and a sent-audio tap clears it just before starting a new thread.
     */
    boolean running = false;

}
