package com.tellevo.meet.people.dating.Adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Model.Media_Data;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Videos_Adapter extends RecyclerView.Adapter<Videos_Adapter.ViewHolder> {

    LayoutInflater inflater;
    ArrayList<Media_Data> media_datas;
    Activity activity;
    /**
     * Holds the last formatted duration. It is shared across all binds and is overwritten only
     * when a duration is computed.
     */
    private String formatted;

    public Videos_Adapter(Activity activity, ArrayList<Media_Data> media_datas) {
        this.activity = activity;
        this.media_datas = media_datas;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_video_show, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int margin2 = activity.getResources().getDimensionPixelSize(R.dimen._8sdp);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth2 = (displaymetrics.widthPixels - margin2) / 3;
        // Cells are square: the height is a third of the screen width minus the _8sdp margin.
        holder.images_set.getLayoutParams().height = screenWidth2;
        if (media_datas.get(position) != null) {
            holder.duration.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.ALL keeps both the source and the transformed image in Glide's
            // disk cache, for reuse when cells rebind.
            Glide.with(activity).load(media_datas.get(position).getFilepath())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.images_set);

            FileInputStream inputStream = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            {
                try {
                    // A missing path fails here with FileNotFoundException, which the catch below
                    // logs, and the duration text keeps whatever it showed before.
                    inputStream = new FileInputStream(media_datas.get(position).getFilepath());
                    File file = new File(media_datas.get(position).getFilepath());
                    if (file.exists()) {
                        retriever.setDataSource(inputStream.getFD());
                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // The duration metadata is milliseconds written as a digit string; an
                        // absent or non-numeric value shows 00:00.
                        if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                            // Worked example: 3725000 ms gives sec 3725 and hours 1. Minutes are
                            // 62 - 60 = 2 and seconds are 3725 - 3600 - 120 = 5, shown as
                            // 01:02:05. 95000 ms gives 01:35, because the hour part is dropped
                            // when it is zero.
                            int sec = Integer.parseInt(time) / 1000;
                            int hours = sec / (60 * 60);
                            int minutes = sec / 60 - hours * 60;
                            int seconds = sec - hours * 60 * 60 - minutes * 60;

                            if (hours == 0) {
                                formatted = String.format("%02d:%02d", minutes, seconds);
                            } else {
                                formatted = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                            }
                        } else {
                            formatted = String.format("%02d:%02d", 0, 0);
                        }
                        holder.duration.setText(formatted);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException | RuntimeException e) {
                    // setDataSource refuses a file that is not a video with a RuntimeException.
                    e.printStackTrace();
                } finally {
                    // The retriever and the stream are released on every path.
                    try {
                        retriever.release();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_camera))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.images_set);

            // The label is hidden here and made visible in the other branch because holders are
            // recycled between both kinds of entry.
            holder.duration.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return media_datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView images_set;
        TextView duration;

        public ViewHolder(View itemView) {
            super(itemView);
            images_set = itemView.findViewById(R.id.imaegs);
            duration = itemView.findViewById(R.id.duration);

            itemView.setOnClickListener(new View.OnClickListener() {
                private int camera_per, audio_per;

                @Override
                public void onClick(View view) {
                    // Every position other than 0 is a pick. The path goes back in the extra
                    // "path" with "pos" fixed at 0, and finishing the activity delivers that
                    // result to the caller.
                    if (getAdapterPosition() != 0) {
                        Media_Data media_data = media_datas.get(getAdapterPosition());
                        Intent intent = new Intent();
                        intent.putExtra("path", media_data.getFilepath());
                        intent.putExtra("pos", 0);
                        activity.setResult(Activity.RESULT_OK, intent);
                        Log.d("data", "onClick: ====>" + media_data.getFilepath());
                        activity.finish();
                    } else {
                        camera_per = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                        audio_per = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

                        // Recording needs both CAMERA and RECORD_AUDIO. If either is missing, both
                        // are requested with code 102 and nothing is launched.
                        if (camera_per == PackageManager.PERMISSION_GRANTED && audio_per == PackageManager.PERMISSION_GRANTED) {
                            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                            try {
                                // If the file cannot be created, the IOException is only logged
                                // and no capture app is started.
                                File file = createImageFile();
                                // The authority is the package name plus ".provider".
                                // getUriForFile throws unless a FileProvider with that authority
                                // covers the send_videos_path folder.
                                Uri imageUri = FileProvider.getUriForFile(
                                        activity.getApplication().getApplicationContext(),
                                        activity.getPackageName()+".provider", file);

                                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                // The capture app writes into the file behind imageUri, and the
                                // activity gets request code 101 when it returns.
                                activity.startActivityForResult(takeVideoIntent, 101);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{
                                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 102);
                        }
                    }
                }
            });
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile adds random digits between this prefix and ".mp4", so two recordings
        // started within the same second still get distinct names.
        String timeStamp = "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = new File(Constant.send_videos_path);
        // The parent folder and the target folder are created one level at a time. mkdir results
        // are not checked; if the folder is still absent, createTempFile throws IOException.
        if (!storageDir.getParentFile().exists())
            storageDir.getParentFile().mkdirs();
        if (!storageDir.exists())
            storageDir.mkdir();
        // An empty file exists on disk once this call returns.
        File image = File.createTempFile(
                timeStamp,  /* prefix */
                ".mp4",         /* suffix */
                storageDir      /* directory */
        );
        // Stores the bare file name, not the absolute path.
        Prefrancemanager.putClickImage(image.getName());
        String mCurrentPhotoPath = image.getAbsolutePath();
        Log.e("TAG", "file is crete");
        Log.e("TAG", "mCurrentPhotoPath " + mCurrentPhotoPath);
        return image;
    }

}
