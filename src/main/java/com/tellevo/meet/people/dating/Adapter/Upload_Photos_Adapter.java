/*
 * Shows the user's profile photos in a grid of three per row, and lets the user add, preview and
 * delete them. Each bind sizes the cell and loads either the add-media icon for a null entry or
 * the photo URL. It also installs tap and long-press listeners that read the holder's current
 * adapter position when they fire. Position 0 acts as the add button: it opens Gallery_Activity
 * through the profile fragment, so the result goes back there. Other taps show a preview dialog
 * built from the shared user. Long presses ask for confirmation, then hand the photo id to the
 * fragment and drop the entry from the shared list.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tellevo.meet.people.dating.Activity.Gallery_Activity;
import com.tellevo.meet.people.dating.ApiModels.Image;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Fragment.Profile_Fragment;
import com.tellevo.meet.people.dating.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

public class Upload_Photos_Adapter extends RecyclerView.Adapter<Upload_Photos_Adapter.ViewHolder> {

    LayoutInflater inflater;
    FragmentActivity activity;
    /**
     * Holds the caller's list by reference, so removals made here change the caller's list too.
     * Entries may be null.
     */
    ArrayList<Image> images;
    /**
     * Starts the gallery for a result and is asked to delete photos by id.
     */
    Profile_Fragment profile_fragment;
    /**
     * Supplies the name, birth date and avatar for the preview dialog; setMainUser can replace it.
     */
    MainUser user;

    public Upload_Photos_Adapter(FragmentActivity activity, ArrayList<Image> images, Profile_Fragment profile_fragment, MainUser user) {
        this.activity = activity;
        this.images = images;
        this.profile_fragment = profile_fragment;
        this.user = user;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_upload_photos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        int margin2 = activity.getResources().getDimensionPixelSize(R.dimen._10sdp);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The cell side is a third of the screen width after the _10sdp margin. For example, 1080
        // px wide with a 30 px margin gives 350 px. Only the height is set here.
        int screenWidth2 = (displaymetrics.widthPixels - margin2) / 3;
        int screenHeight2 = (displaymetrics.widthPixels - margin2) / 3;

        holder.upload_image.getLayoutParams().height = screenHeight2;
        // A null entry stands for an empty slot and shows the add-media drawable instead of a URL.
        if (images.get(holder.getAdapterPosition()) == null) {
            Glide.with(activity)
                    .load(activity.getResources().getDrawable(R.drawable.iv_addmedia))
                    .into(holder.upload_image);
        } else {
            Glide.with(activity)
                    .load(images.get(holder.getAdapterPosition()).getUrl())
                    .into(holder.upload_image);
        }

        holder.upload_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Deletion needs more than two entries, so at least two remain after a removal,
                // and position 0 can never be deleted. In every other case, returning false lets
                // the press fall through.
                if (images.size() > 2 && holder.getAdapterPosition() != 0) {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage("Are you sure you want to delete this Image ?")
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Entries without a photo id stay in place and the dialog just
                                    // closes. For the others, the fragment is told first, then the
                                    // entry is removed and the whole grid rebinds, so later photos
                                    // shift down one position.
                                    if (images.get(holder.getAdapterPosition()).getPhotoId() != null) {
                                        profile_fragment.deletePhoto(images.get(holder.getAdapterPosition()).getPhotoId());
                                        images.remove(holder.getAdapterPosition());
                                        notifyDataSetChanged();
                                    }
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    dialog.show();
                    // The positive button can be recoloured only after show(), because the
                    // dialog's buttons exist only from then on.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.location_gray));
                    // Consumed, so the release does not also open the photo.
                    return true;
                }
                return false;
            }
        });

        holder.upload_image.setOnClickListener(new View.OnClickListener() {
            private int read_storage;

            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() == 0) {
                    // Adding is allowed while the list holds fewer than 10 entries; at 10 or more
                    // the tap does nothing.
                    if (images.size() < 10) {
                        // Gallery access depends on WRITE_EXTERNAL_STORAGE. If it is missing, only
                        // the permission request with code 101 is made, and the user has to tap
                        // again after granting it.
                        read_storage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (read_storage == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(activity, Gallery_Activity.class);
                            // Starting through the fragment sends the result for request code 100
                            // to Profile_Fragment rather than to the activity.
                            profile_fragment.startActivityForResult(intent, 100);
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        }
                    }
                } else {
                    // The preview dialog shows the tapped photo, the user's first image as the
                    // avatar, and a caption of first name, a space, last name, a comma and the
                    // age, with no space after the comma.
                    final Dialog dialog = new Dialog(activity, R.style.WideDialog);
                    dialog.setContentView(R.layout.dialog_profile);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    CircleImageView profile_image = dialog.findViewById(R.id.profile_image);
                    ImageView post = dialog.findViewById(R.id.post);
                    TextView profile_name = dialog.findViewById(R.id.profile_name);

                    Glide.with(activity)
                            .load(images.get(holder.getAdapterPosition()).getUrl())
                            .into(post);
                    // The avatar is always the user's first image, whichever slot was tapped.
                    Glide.with(activity)
                            .load(user.getImages().get(0).getUrl())
                            .into(profile_image);
                    String first_name = user.getFirstName();
                    String last_name = user.getLastName();
                    String age = getAge(user.getBirthDate());
                    profile_name.setText(first_name + " " + last_name + "," + age);

                    dialog.show();
                }

            }
        });
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Expects year, month and day separated by hyphens; fewer than three parts, or non-numeric
     * parts, throw. The age is the difference in years, reduced by one while this year's birthday
     * is still ahead. For example, a birthday in month 8 on day 15 checked in month 3 loses one
     * year. The same month and day counts as already reached.
     */
    private String getAge(String date_of_birth) {
        String date[] = date_of_birth.split("-");

        String year = date[0];
        String month = date[1];
        String day = date[2];

        // Both calendars start at the current moment and only q is moved to the birth date. Only
        // year, month and day are compared afterwards.
        Calendar q = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based
        q.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

        int diff = today.get(Calendar.YEAR) - q.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < q.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == q.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < q.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        Integer ageInt = new Integer(diff);
        String ageS = ageInt.toString();
        return ageS;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView upload_image;

        public ViewHolder(View itemView) {
            super(itemView);
            upload_image = itemView.findViewById(R.id.upload_image);

        }
    }

    /**
     * Tap handlers read this field when they run, so the new user shows in the next preview dialog
     * without a rebind.
     */
    public void setMainUser(MainUser user) {
        this.user = user;
    }
}
