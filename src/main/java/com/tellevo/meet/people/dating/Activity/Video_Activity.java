/*
 * Lists the device's videos so one can be picked. getVideos queries MediaStore by date taken,
 * newest first, skips rows whose file is gone, and places a null entry at the head for the camera
 * tile. Videos_Adapter shows that list in three columns. A recording started from the adapter
 * returns through onActivityResult with request code 101, where a success hands the file path back
 * and a cancel deletes the file.
 */
package com.tellevo.meet.people.dating.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Adapter.Videos_Adapter;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Model.Media_Data;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the device's videos, newest first, behind a camera tile. A picked or recorded video is
 * returned to the caller as "path".
 */
public class Video_Activity extends AppCompatActivity implements View.OnClickListener {

    private TextView back_video;
    private RecyclerView video_recycler;
    /**
     * Index 0 is always the null camera entry, so the real videos start at index 1.
     */
    ArrayList<Media_Data> mediaData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initView();
        back_video.setOnClickListener(this);
        getVideos();
    }

    private void initView() {
        back_video = findViewById(R.id.back_video);
        video_recycler = findViewById(R.id.video_recycler);
    }

    private void getVideos() {
        // Position 0 is the camera tile, which Videos_Adapter shows for a null entry.
        mediaData.add(null);
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.SIZE};
        // Sorting by DATE_TAKEN descending puts the newest videos first; the cursor columns follow
        // the projection order.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Only files that still exist are listed.
                if (path != null && new File(path).exists()) {
                    Media_Data media_data = new Media_Data();
                    media_data.setFilepath(path);
                    // A missing title becomes an empty string, while the folder name may stay
                    // null.
                    media_data.setFilename(cursor.getString(1) == null ? "" : cursor.getString(1));
                    media_data.setFoldername(cursor.getString(2));
                    // The SIZE column, in bytes, is what gets stored as length.
                    media_data.setLength(cursor.getLong(3));
                    mediaData.add(media_data);
                }
            }
            // The cursor is closed only after all rows are read; a null cursor still leaves the
            // camera tile.
            cursor.close();
        }
        // Three columns in a vertical grid.
        video_recycler.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        video_recycler.setAdapter(new Videos_Adapter(this, mediaData));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_video) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the recording that Videos_Adapter started into the file named in
        // Prefrancemanager.getClickImage().
        if (requestCode == 101) {
            // The path is built from the name the adapter saved before recording, so both must use
            // the same directory and name.
            File file = new File(Constant.send_videos_path + "/" + Prefrancemanager.getClickImage());
            if (resultCode == Activity.RESULT_OK) {
                // The caller receives the absolute path of the recorded file as "path".
                Intent returnIntent = new Intent();
                returnIntent.putExtra("path", file.toString());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            } else if (file.exists()) {
                // A cancelled recording leaves an empty file behind.
                file.delete();
            }
        }
    }
}
