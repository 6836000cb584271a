/*
 * Shows the purchase notes screen: a list of DescNoteBean rows and an add button. The add button
 * opens AddIntroduceActivity with "type" 2 under request 700. onActivityResult only calls super,
 * so the result is not read here. refreshList empties notes and then binds or notifies the
 * adapter.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.DescNoteBean;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

import java.util.ArrayList;
import java.util.List;

public class ChooseBuyNotesActivity extends BaseActivity {
    private ListView listView;
    private TextView addNoteText;
    /**
     * The adapter holds this same instance, so it is changed in place and never reassigned.
     */
    private ArrayList<DescNoteBean> notes = new ArrayList<>();
    private DescNoteAdapter adapter;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_notes);
        initTitle();
        initViews();
    }

    private void initTitle() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText("购买须知");
        headBar.setShadowVisible(true);
    }

    private void initViews() {
        listView = findViewById(R.id.list_view);
        addNoteText = findViewById(R.id.txv_add_item);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Item clicks are ignored here.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        addNoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseBuyNotesActivity.this, AddIntroduceActivity.class);
                // The value 2 is passed through as given, and 700 is the request code for the
                // result.
                intent.putExtra("type", 2);
                startActivityForResultSafely(intent, 700);
            }
        });
        refreshList();
    }

    private void refreshList() {
        // notes is cleared before the adapter is created or notified, so the list shows what notes
        // holds after clearing.
        notes.clear();
        // The adapter is created on the first call only; later calls just notify it.
        if (adapter == null) {
            adapter = new DescNoteAdapter(this, notes, R.layout.choose_list_item);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class DescNoteAdapter extends CommonAdapter<DescNoteBean> {

        public DescNoteAdapter(Context context, List<DescNoteBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder viewHolder, DescNoteBean bean, int position) {
            ImageView imageView = (ImageView) viewHolder.findView(R.id.image);
            TextView textView = (TextView) viewHolder.findView(R.id.txv_note);
            // Each row is shown with its image marked selected; convert reads nothing from bean.
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            imageView.setSelected(true);
        }
    }
}
