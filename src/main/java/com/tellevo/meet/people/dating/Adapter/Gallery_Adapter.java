/*
 * Shows a three-column grid of picked photos whose first cell is a camera tile, and hands the
 * choice back to the hosting activity. Tapping any other cell puts that item's file path in a
 * result intent under "path", with "pos" set to 0, sets RESULT_OK and finishes the activity.
 * Tapping the first cell checks the CAMERA permission. If it is granted, createImageFile makes an
 * empty .jpg in the send-photos folder, and a capture intent that writes to it through the app's
 * FileProvider is started with request code 110. If it is not granted, the permission is requested
 * with code 102. Results for both codes arrive in the activity, not here.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Model.Media_Data;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Gallery_Adapter extends RecyclerView.Adapter<Gallery_Adapter.ViewHolder> {

    LayoutInflater inflater;
    FragmentActivity activity;
    /**
     * Items from index 1 on are read as Media_Data. Index 0 is never cast because that cell always
     * shows the camera icon.
     */
    ArrayList<Object> photosDatas;


    public Gallery_Adapter(FragmentActivity activity, ArrayList<Object> photosDatas) {
        this.activity = activity;
        this.photosDatas = photosDatas;
        inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public Gallery_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_upload_photos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Gallery_Adapter.ViewHolder holder, final int position) {
        // Each cell's height is a third of the screen width after an _8sdp margin is taken off.
        // For example, a 1080 px screen with a 24 px margin gives (1080 - 24) / 3 = 352 px.
        int px = activity.getResources().getDimensionPixelSize(R.dimen._8sdp);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (displaymetrics.widthPixels - px) / 3;
        int height = (displaymetrics.widthPixels - px) / 3;
        holder.upload_image.getLayoutParams().height = height;
        // Position 0 is the camera tile and is not tied to any list item.
        if (position == 0) {
            Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_camera)).into(holder.upload_image);
        } else {
            Media_Data datas = (Media_Data) photosDatas.get(position);
            Glide.with(activity).load(datas.getFilepath()).into(holder.upload_image);
        }

    }

    @Override
    public int getItemCount() {
        return photosDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView upload_image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            upload_image = itemView.findViewById(R.id.upload_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                private int camera_per;

                @Override
                public void onClick(View view) {

                    // The position is read at tap time, so the index matches the list even if this
                    // holder was rebound since it was created.
                    if (getAdapterPosition() != 0) {
                        Media_Data photosData = (Media_Data) photosDatas.get(getAdapterPosition());

                        Intent intent1 = new Intent();
                        intent1.putExtra("path", photosData.getFilepath());
                        intent1.putExtra("pos", 0);
                        activity.setResult(Activity.RESULT_OK, intent1);
                        Log.d("data", "onClick: ====>" + photosData.getFilepath());
                        activity.finish();
                    } else {
                        camera_per = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
                        if (camera_per == PackageManager.PERMISSION_GRANTED) {
                            try {

                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File photoFile = createImageFile();

                                // getUriForFile throws IllegalArgumentException unless a
                                // FileProvider is declared with the authority of the package name
                                // plus ".provider". The camera app writes the full-size image to
                                // photoURI.
                                Uri photoURI = FileProvider.getUriForFile(activity.getApplication().getApplicationContext(), activity.getPackageName() + ".provider", photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                activity.startActivityForResult(takePictureIntent, 110);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 102);
                        }
                    }
                }
            });
        }
    }

    /**
     * Makes a uniquely named empty JPEG for the camera to fill. The prefix is "Image_" plus a
     * timestamp to the second, and createTempFile adds its own digits, so two taps within the same
     * second still get different files. The bare file name, without its folder, is stored through
     * Prefrancemanager.putClickImage before the file is returned.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = "Image_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = new File(Constant.send_photos_path);
        // Missing parent folders are made with mkdirs first, then the folder itself. Their return
        // values are not checked, so a failure shows up only as an IOException from
        // createTempFile.
        if (!storageDir.getParentFile().exists()) {
            storageDir.getParentFile().mkdirs();
        }
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        File image = File.createTempFile(timeStamp /* prefix */, ".jpg"   /* suffix */, storageDir      /* directory */);
        Prefrancemanager.putClickImage(image.getName());
        String mCurrentPhotoPath = image.getAbsolutePath();
        Log.e("TAG", "file is crete");
        Log.e("TAG", "mCurrentPhotoPath " + mCurrentPhotoPath);

        return image;
    }

}
