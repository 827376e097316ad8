/*
 * Registration step that offers education choices in a two-column grid. Picking "Undergrduate"
 * hides the main grid and slides up a second grid of sub entries. Picking any other main entry, or
 * any sub entry, stores it in Constant.userData and opens Work_Activity. The skip button opens
 * Work_Activity without storing anything, and the back key closes the sub grid before leaving the
 * screen.
 */
package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Adapter.Education_Adapter;
import com.tellevo.meet.people.dating.Adapter.Education_Sub_Adapter;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import java.util.ArrayList;

public class Education_Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Only one of the two grids is visible at a time; onBackPressed checks the main grid's
     * visibility to tell which level is showing.
     */
    public RecyclerView education_recycler,education_sub_recycler;
    private ImageView back_education;
    private CustomTextView skip_education ;
    ArrayList<String> education = new ArrayList<>();
    ArrayList<String> education_sub = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education);
        initView();
        initAdapter();
        initListener();
    }

    private void initListener() {
        back_education.setOnClickListener(this);
        skip_education.setOnClickListener(this);
    }

    private void initAdapter() {
        education.clear();
        for (int i=0; i< Constant.EDUCATION.length; i++){
            education.add(Constant.EDUCATION[i]);
        }
        Education_Adapter education_adapter=new Education_Adapter(Education_Activity.this,education);
        education_recycler.setLayoutManager(new GridLayoutManager(Education_Activity.this,2, LinearLayoutManager.VERTICAL,false));
        education_recycler.setAdapter(education_adapter);
        // The "Undergrduate" entry opens the sub grid instead of recording a value, so this label
        // must match the constant list entry exactly.
        education_adapter.setOnClickListener(s -> {
            if(s.equals("Undergrduate")){
                education_recycler.setVisibility(View.GONE);
                education_sub_recycler.setVisibility(View.VISIBLE);
                education_sub_recycler.startAnimation(AnimationUtils.loadAnimation(Education_Activity.this, R.anim.slide_up));
            }else {
                if (!Prefrancemanager.getFacebookLogin()){
                    Constant.userData.setEducation(s);
                }else {
                    Constant.userData.setEducation(s);
                }
                // This activity stays on the back stack, so returning from Work_Activity shows it
                // with the grid state it was left in.
                startActivity(new Intent(Education_Activity.this,Work_Activity.class));
            }
        });

        education_sub.clear();
        for (int i=0; i< Constant.EDUCATION_SUB.length; i++){
            education_sub.add(Constant.EDUCATION_SUB[i]);
        }
        Education_Sub_Adapter education_sub_adapter=new Education_Sub_Adapter(Education_Activity.this,education_sub);
        education_sub_recycler.setLayoutManager(new GridLayoutManager(Education_Activity.this,2, LinearLayoutManager.VERTICAL,false));
        education_sub_recycler.setAdapter(education_sub_adapter);

        // A sub entry always completes the step, storing the sub label itself as the education
        // value.
        education_sub_adapter.setOnClickListener(s -> {
            if (!Prefrancemanager.getFacebookLogin()){
                Constant.userData.setEducation(s);
            }else {
                Constant.userData.setEducation(s);
            }
            startActivity(new Intent(Education_Activity.this,Work_Activity.class));
        });

    }

    private void initView() {
        education_recycler=findViewById(R.id.education_recycler);
        education_sub_recycler=findViewById(R.id.education_sub_recycler);
        back_education=findViewById(R.id.back_education);
        skip_education=findViewById(R.id.skip_education);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_education:
                // Goes straight to the base back handling, so this button leaves the screen even
                // while the sub grid is open, unlike the hardware back key.
                super.onBackPressed();
                break;
            case R.id.skip_education:
                // Skipping leaves any education already in Constant.userData as it was.
                startActivity(new Intent(Education_Activity.this,Work_Activity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A hidden main grid means the sub grid is showing. The sub grid slides down, and the
        // grids swap only when the animation ends, so the visible grid does not change
        // mid-animation.
        if (education_recycler.getVisibility()!=View.VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            education_sub_recycler.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    education_sub_recycler.setVisibility(View.GONE);
                    education_recycler.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }else {
            // With the main grid showing, back leaves the screen as usual.
            super.onBackPressed();
        }

    }
}
