/*
 * Lists the Constant.WORK entries in a two-column vertical grid through Work_Adapter. The back
 * button leaves the screen, and the skip button opens Location_Activity.
 */
package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Adapter.Work_Adapter;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;

import java.util.ArrayList;

public class Work_Activity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView work_recycler;
    private ImageView back_work;
    private CustomTextView skip_work;
    ArrayList<String> work = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        initView();
        initAdapter();
        initListener();
    }

    private void initListener() {
        back_work.setOnClickListener(this);
        skip_work.setOnClickListener(this);
    }

    private void initAdapter() {
        // Clearing first keeps the entries from doubling if initAdapter runs again. With a span of
        // 2, five entries fill three rows.
        work.clear();
        for (int i = 0; i < Constant.WORK.length; i++) {
            work.add(Constant.WORK[i]);
        }
        Work_Adapter work_adapter = new Work_Adapter(this, work);
        work_recycler.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        work_recycler.setAdapter(work_adapter);
    }

    private void initView() {
        work_recycler = findViewById(R.id.work_recycler);
        back_work = findViewById(R.id.back_work);
        skip_work = findViewById(R.id.skip_work);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_work:
                // Uses the default back handling, which closes this screen.
                super.onBackPressed();
                break;

            case R.id.skip_work: {
                // This screen is not finished, so pressing back on Location_Activity returns here.
                Intent intent = new Intent(Work_Activity.this, Location_Activity.class);
                startActivity(intent);
            }
            break;
        }
    }
}
