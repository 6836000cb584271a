/*
 * Shows the outcome of a batch order verification. onCreate reads an order id and a serializable
 * list of order numbers from the launching intent. initViews then binds the list through an inner
 * adapter that renders one success line per order number. The confirm button closes the screen.
 * The detail button, shown only when an order id was passed, opens the order detail screen for
 * that id.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class VerificationOrderResultActivity extends BaseActivity implements View.OnClickListener {
    private ScrollListView listView;
    private TextView detailButton;
    private TextView confirmButton;
    private String orderId;
    /**
     * Starts as an empty list, but onCreate replaces it with the "order_sn" extra before the
     * adapter receives it.
     */
    private ArrayList<String> orderSnList = new ArrayList<>();

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    private void initTitle() {
        getHeadBar().setTitleText("核销订单");
    }

    private void initViews() {
        listView = (ScrollListView) findViewById(R.id.listView);
        confirmButton = (TextView) findViewById(R.id.confirmButton);
        detailButton = (TextView) findViewById(R.id.detailButton);
        confirmButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        // An absent or empty orderId hides the detail button, so the detail branch of onClick can
        // only be reached when there is an id to forward.
        detailButton.setVisibility(TextUtils.isEmpty(orderId) ? View.GONE : View.VISIBLE);
        VerificationResultAdapter adapter = new VerificationResultAdapter(this, orderSnList, R.layout.item_verification_order);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            finishCurrent();
        } else if (v == detailButton) {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("orderId", orderId);
            startActivitySafely(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_result);
        // Both extras must be read before initViews, which uses orderId to set the button
        // visibility and hands orderSnList to the adapter.
        orderId = getIntent().getStringExtra("orderId");
        orderSnList = (ArrayList<String>) getIntent().getSerializableExtra("order_sn");
        initTitle();
        initViews();
    }

    private class VerificationResultAdapter extends CommonAdapter<String> {
        public VerificationResultAdapter(Context context, List<String> mData, int layoutId) {
            super(context, mData, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, String s, int position) {
            TextView textView = (TextView) holder.findView(R.id.orderText);
            // Each list entry is placed inside the fixed message text, so an entry "A100" shows
            // that order A100 was verified successfully.
            textView.setText("订单" + s + "核销成功！");
        }
    }
}
