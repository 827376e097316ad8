/*
 * Relationship step of the profile flow. It shows the first three entries of Constant.RELATIONSHIP
 * followed by a "View More" entry in a two-column grid, along with back and skip controls.
 * Relationship_Adapter handles what an entry tap does, and skip moves on to the education screen.
 */
package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Adapter.Relationship_Adapter;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;

import java.util.ArrayList;

public class Relationship_Activity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView relation_recycler;
    private ImageView back_relation;
    private CustomTextView skip_relationship;
    ArrayList<String> relation_ship = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relationship);
        initView();
        initAdapter();
        initListener();
    }

    private void initListener() {
        back_relation.setOnClickListener(this);
        skip_relationship.setOnClickListener(this);

    }

    private void initAdapter() {
        // The list is cleared first so that a repeat call does not add the entries twice.
        // Constant.RELATIONSHIP needs at least three entries, or the loop fails with an index
        // error.
        relation_ship.clear();
        for (int i = 0; i < 3; i++) {
            relation_ship.add(Constant.RELATIONSHIP[i]);
        }
        // The fourth item, so the four tiles fill a two-by-two grid.
        relation_ship.add("View More");

        Relationship_Adapter adapter = new Relationship_Adapter(this, relation_ship);
        // Two columns laid out top to bottom. LinearLayout.VERTICAL has the same value as the
        // RecyclerView vertical constant.
        relation_recycler.setLayoutManager(new GridLayoutManager(this, 2, android.widget.LinearLayout.VERTICAL, false));
        relation_recycler.setAdapter(adapter);
    }

    private void initView() {
        relation_recycler = (RecyclerView) findViewById(R.id.relation_recycler);
        back_relation = (ImageView) findViewById(R.id.back_relation);
        skip_relationship = (CustomTextView) findViewById(R.id.skip_relationship);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_relation:
                // Calls the superclass directly and closes the screen.
                super.onBackPressed();
                break;

            case R.id.skip_relationship:
                // This activity is not finished, so back from the education screen returns here.
                startActivity(new Intent(this, Education_Activity.class));
                break;
        }
    }
}
