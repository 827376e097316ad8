/*
 * Lists the device's images from MediaStore, newest first by date taken, in a three-column grid.
 * onCreateView finds the RecyclerView and calls getImages. getImages reads the cursor, keeps only
 * rows whose file exists as Media_Data, builds objects as one leading camera entry followed by
 * those images, and then creates the adapter. initAdapter uses gallery_recycler, so initView must
 * run before getImages.
 */
package com.tellevo.meet.people.dating.Fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Adapter.Gallery_Adapter;
import com.tellevo.meet.people.dating.Model.Media_Data;
import com.tellevo.meet.people.dating.R;

import java.io.File;
import java.util.ArrayList;

public class Gallery_Fragment extends Fragment {
    private RecyclerView gallery_recycler;
    /**
     * Mixed list handed to Gallery_Adapter: a String at index 0, followed by Media_Data items.
     */
    private ArrayList<Object> objects = new ArrayList<>();
    ArrayList<Media_Data> mediaData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        initView(view);
        getImages();

        return view;
    }

    private void initAdapter() {
        Gallery_Adapter adapter = new Gallery_Adapter(getActivity(), objects);

        gallery_recycler.setLayoutManager(new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false));
        gallery_recycler.setAdapter(adapter);
    }

    private void initView(View view) {
        gallery_recycler = view.findViewById(R.id.gallery_recycler);
    }

    public void getImages() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.SIZE};
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        // A null cursor skips everything below, so the grid gets no adapter or layout manager.
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, sortOrder);

        if (cursor != null) {
            // A rebuilt view reads the gallery again, so the earlier lists are dropped first.
            mediaData.clear();
            objects.clear();
            File file = null;
            while (cursor.moveToNext()) {
                //--- images path
                String img_path = cursor.getString(cursor.getColumnIndex(projection[0]));
                //--- imagename
                String img_name = cursor.getString(cursor.getColumnIndex(projection[1]));
                // A missing title becomes an empty name rather than null.
                if (img_name == null) {
                    img_name = "";
                }
                //---date modified
                cursor.getString(cursor.getColumnIndex(projection[2]));
                //---foldername
                String img_folder = cursor.getString(cursor.getColumnIndex(projection[3]));
                //---orientation
                cursor.getInt(cursor.getColumnIndex(projection[4]));
                //---size
                long size = cursor.getLong(7);
                //---file for the image path
                file = null;
                // Only path, title, folder and size are kept from each row; date modified and
                // orientation are read and dropped. Size is read by the fixed index 7, which is
                // the SIZE column's place in projection.
                try {
                    // A null DATA path makes the File constructor throw; the trace is printed,
                    // file stays null and the row is skipped.
                    file = new File(img_path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //---getting only the existing images
                if (file != null && file.exists()) {

                    Media_Data media_data = new Media_Data();
                    media_data.setFilepath(img_path);
                    media_data.setFilename(img_name);
                    media_data.setFoldername(img_folder);
                    media_data.setLength(size);
                    mediaData.add(media_data);
                }
            }
            cursor.close();
            // The camera entry is a String made from the camera drawable and is always at index 0,
            // so image i of mediaData sits at adapter position i + 1.
            objects.add(String.valueOf(getResources().getDrawable(R.drawable.iv_camera)));
            objects.addAll(mediaData);
            // Each load creates a new adapter, which replaces any earlier one.
            initAdapter();
        }
    }
}
