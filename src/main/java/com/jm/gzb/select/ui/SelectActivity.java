package com.jm.gzb.select.ui;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.gzb.R;
import com.jm.gzb.select.bean.SelectResult;
import com.jm.gzb.select.bean.SelectViewParameter;
import com.jm.gzb.select.utils.SelectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The session selector. It lists the sessions it was given as selected (the directory is on the
 * server); fixed ones stay picked. Confirming stores the picked sessions in SelectUtils and
 * answers RESULT_OK.
 */
public class SelectActivity extends AppCompatActivity {

    private final List<String> mJids = new ArrayList<>();
    private int mFixedCount;
    private ListView mListView;
    private SelectViewParameter mParameter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParameter = SelectUtils.getParameter();
        if (mParameter == null) {
            finish();
            return;
        }
        if (mParameter.getBaseTitle() != null) {
            setTitle(mParameter.getBaseTitle());
        }
        mJids.addAll(mParameter.getFixedSelectedJids());
        mFixedCount = mJids.size();
        mJids.addAll(mParameter.getRemovableSelectedJids());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        mListView.setChoiceMode(mParameter.getSelectType() == 0 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mJids));
        for (int i = 0; i < mJids.size(); i++) {
            mListView.setItemChecked(i, true);
        }
        Button confirm = new Button(this);
        confirm.setText(R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        layout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(confirm);
        setContentView(layout);
    }

    private void confirm() {
        List<SelectResult> results = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mJids.size() && results.size() < mParameter.getMax(); i++) {
            if (i < mFixedCount || (checked != null && checked.get(i))) {
                results.add(new SelectResult(mJids.get(i), mJids.get(i), null, null));
            }
        }
        SelectUtils.setSelectResult(results);
        setResult(RESULT_OK);
        finish();
    }
}
