/*
 * Shows a two-page ViewPager whose current page is chosen either by swiping or by tapping the
 * gallery and facebook labels, and recolors those labels to mark the current page. It also takes a
 * photo with the camera. Once request 102 is granted, it creates an empty .jpg under
 * Constant.send_photos_path and passes that file's FileProvider URI to the camera with request
 * 110. On success it returns the file path to its caller and finishes; any other result deletes
 * the file. The file name reaches onActivityResult through Prefrancemanager, so createImageFile
 * must run before the camera result arrives.
 */
package com.tellevo.meet.people.dating.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.tellevo.meet.people.dating.Adapter.Viewpager_Adapter;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Gallery_Activity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back_gallery;
    private ViewPager image_viewpager;
    private TextView facebook, gallery;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initView();
        initListener();
        initAdapter();
    }

    private void initAdapter() {
        // The adapter gets a page count of 2, and the label handling below covers positions 0 and
        // 1 only.
        Viewpager_Adapter viewpagerAdapter = new Viewpager_Adapter(getSupportFragmentManager(), Gallery_Activity.this, 2);
        image_viewpager.setAdapter(viewpagerAdapter);
        image_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the gallery page and position 1 the facebook page, matching
                // onClick. The current page's label turns black and the other label takes the
                // facebook color. Any other position leaves both colors unchanged.
                switch (position) {
                    case 0:
                        gallery.setTextColor(getResources().getColor(R.color.Black));
                        facebook.setTextColor(getResources().getColor(R.color.facebook));
                        break;
                    case 1:
                        facebook.setTextColor(getResources().getColor(R.color.Black));
                        gallery.setTextColor(getResources().getColor(R.color.facebook));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initListener() {
        gallery.setOnClickListener(this);
        facebook.setOnClickListener(this);
        back_gallery.setOnClickListener(this);
    }

    private void initView() {
        image_viewpager = findViewById(R.id.image_viewpager);
        back_gallery = findViewById(R.id.back_gallery);
        gallery = findViewById(R.id.gallery);
        facebook = findViewById(R.id.facebook);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_gallery:
                super.onBackPressed();
                break;

            case R.id.facebook:
                image_viewpager.setCurrentItem(1);
                break;

            case R.id.gallery:
                image_viewpager.setCurrentItem(0);
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
                // An empty grantResults array means the request was interrupted, and it is handled
                // like a denial with the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File imageFile;
                        // The file is created on disk and its name recorded before the URI is
                        // built. With EXTRA_OUTPUT the camera writes the full image into this file
                        // instead of returning it in the result Intent.
                        imageFile = createImageFile();
                        // The authority must equal a FileProvider declared as package name plus
                        // ".provider"; otherwise getUriForFile throws IllegalArgumentException,
                        // which this catch does not handle.
                        Uri imageUri = FileProvider.getUriForFile(getApplication().getApplicationContext(), getPackageName() + ".provider", imageFile);

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(takePictureIntent, 110);

                    } catch (IOException e) {
                        // A failed file creation only prints the trace: no camera is launched and
                        // the user sees nothing.
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(this, "Please allow this permission...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 110:
                if (resultCode == Activity.RESULT_OK) {

                    // The path is rebuilt from the stored file name because the image lives in the
                    // EXTRA_OUTPUT file, and the returned Intent is not read for it.
                    String path = Constant.send_photos_path + "/" + Prefrancemanager.getClickImage();
                    File file = new File(path);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("path", file.toString());
                    // The caller receives the absolute-or-relative path exactly as built above,
                    // plus the fixed value 1 under "pos".
                    returnIntent.putExtra("pos", 1);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();

                } else {
                    // Any non-OK result, including a cancelled capture, removes the pre-created
                    // file so an empty .jpg does not stay in the album.
                    String photoPath = Constant.send_photos_path + "/" + Prefrancemanager.getClickImage();
                    File f = new File(photoPath);
                    if (f.exists()) {
                        f.delete();
                    }

                }
        }
    }


    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Image_" + timeStamp;
        File storageDir;
        File albumF = new File(Constant.send_photos_path);

        // mkdirs creates every missing ancestor, while mkdir below creates only the last level.
        // That is why the parent is ensured first.
        if (!albumF.getParentFile().exists()) {
            albumF.getParentFile().mkdirs();
        }

        if (!albumF.exists()) {
            albumF.mkdir();
        }
        storageDir = albumF;
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Only the bare name is stored; onActivityResult joins it back onto
        // Constant.send_photos_path with "/".
        Prefrancemanager.putClickImage(image.getName());
        String mCurrentPhotoPath = image.getAbsolutePath();
        Log.e("TAG", "file is crete");
        Log.e("TAG", "mCurrentPhotoPath " + mCurrentPhotoPath);
        return image;
    }


}
