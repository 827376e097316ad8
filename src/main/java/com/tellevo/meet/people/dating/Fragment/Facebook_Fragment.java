/*
 * Inflates the fragment_facebook layout and returns it as it is, with no views looked up, no
 * listeners set and no data loaded.
 */
package com.tellevo.meet.people.dating.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tellevo.meet.people.dating.R;

public class Facebook_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook, container, false);

        return view;
    }
}
