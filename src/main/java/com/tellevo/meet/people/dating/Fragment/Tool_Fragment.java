/*
 * Chat attachment panel with four choices: image, video, audio and location. Each click checks a
 * permission, hides Chat_Activity's fragment container, and launches a picker through the host
 * activity with request code 100 to 103. Because the activity starts the pickers and asks for
 * permissions, results and permission answers go to the activity, not to this fragment. Missing
 * storage permission triggers a request with code 110 to 112, and missing location permission uses
 * code 1110.
 */
package com.tellevo.meet.people.dating.Fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellevo.meet.people.dating.Activity.Chat_Activity;
import com.tellevo.meet.people.dating.Activity.Gallery_Activity;
import com.tellevo.meet.people.dating.Activity.Location_Get_Activity;
import com.tellevo.meet.people.dating.Activity.Video_Activity;
import com.tellevo.meet.people.dating.R;

public class Tool_Fragment extends Fragment implements View.OnClickListener {

    private LinearLayout sel_image, sel_video, sel_audio, sel_location;
    /**
     * Read-storage permission state, checked once in initView; onClick relies on this cached value
     * rather than checking again.
     */
    private int read_storage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tool, container,false);
        initView(view);
        initListener();
        return  view;
    }

    private void initListener() {
        sel_image.setOnClickListener(this);
        sel_video.setOnClickListener(this);
        sel_audio.setOnClickListener(this);
        sel_location.setOnClickListener(this);
    }

    private void initView(View view) {
        sel_image = view.findViewById(R.id.sel_image);
        sel_video = view.findViewById(R.id.sel_video);
        sel_audio = view.findViewById(R.id.sel_audio);
        sel_location = view.findViewById(R.id.sel_location);
        // Evaluated when the view is built, so a permission granted later is seen only once the
        // view is created again.
        read_storage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sel_image:
                if(read_storage == PackageManager.PERMISSION_GRANTED){
                    Chat_Activity.frag_container.setVisibility(View.GONE);
                    Intent intent_chat = new Intent(getActivity(), Gallery_Activity.class);
                    // Started from the activity, so the picked image returns to the activity's
                    // onActivityResult under request code 100.
                    getActivity().startActivityForResult(intent_chat,100);
                }else {
                    // Asks for both write and read storage; the answer goes to the activity's
                    // permission callback with code 110, and the gallery is not opened here.
                    ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 110);
                }
                break;
            case R.id.sel_video:
                if(read_storage == PackageManager.PERMISSION_GRANTED){
                    Chat_Activity.frag_container.setVisibility(View.GONE);
                    Intent intent_chat = new Intent(getActivity(), Video_Activity.class);
                    getActivity().startActivityForResult(intent_chat,101);
                }else {
                    ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
                }
                break;
            case R.id.sel_audio:
                if(read_storage == PackageManager.PERMISSION_GRANTED){
                    Chat_Activity.frag_container.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    // ACTION_PICK is tried first for an audio item; if starting it throws, the
                    // intent is retried as ACTION_GET_CONTENT with read URI permission under the
                    // same code 102.
                    try {
                        intent.setAction(Intent.ACTION_PICK);
                        getActivity().startActivityForResult(intent, 102);
                    } catch (Exception e) {
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getActivity().startActivityForResult(intent, 102);
                    }
                }else{
                    ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
                }
                break;
            case R.id.sel_location:

                // Permission is requested only when neither fine nor coarse location is granted,
                // so either one alone is enough to open the location screen.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1110);
                } else {

                    // Here the location activity starts before the container is hidden, the
                    // reverse of the other three branches.
                    Intent location_intent = new Intent(getActivity(), Location_Get_Activity.class);
                    getActivity().startActivityForResult(location_intent,103);
                    Chat_Activity.frag_container.setVisibility(View.GONE);
                }
                break;
        }
    }
}
