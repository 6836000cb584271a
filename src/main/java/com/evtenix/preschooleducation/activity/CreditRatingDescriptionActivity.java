/*
 * Shows three horizontal rows of credit rating levels, one each for yuansuo, geren and jigou,
 * using a single server request. loadRatings is started from initViews; its callback refills the
 * three lists and calls bindAdapters, which attaches a RatingAdapter to each RecyclerView the
 * first time and only refreshes them afterwards. Each item is sized so that all levels of a row
 * share the screen width, and each item has a bar whose height grows with the level number.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.bean.CreditRatingBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

import java.util.ArrayList;
import java.util.List;

public class CreditRatingDescriptionActivity extends BaseActivity {
    /**
     * These three lists are handed to the adapters and must keep their identity. They are refilled
     * in place so that notifyDataSetChanged reflects the new content.
     */
    private ArrayList<CreditRatingBean.RatingBean> yuansuoList = new ArrayList();
    private ArrayList<CreditRatingBean.RatingBean> gerenList = new ArrayList();
    private ArrayList<CreditRatingBean.RatingBean> jigouList = new ArrayList();
    /**
     * The adapters stay null until the first response arrives, and bindAdapters uses that null
     * check to decide whether to create or refresh them.
     */
    private RatingAdapter elementAdapter, personAdapter, orgAdapter;
    private RecyclerView yuansuoView, jigouView, gerenView;

    /**
     * A single request fills all three rows. The loading dialog stays open from the start of the
     * request until it completes.
     */
    private void loadRatings() {
        HttpUtil.get("/api.php/merchant/creditRating", new JsonObjectCallback<CreditRatingBean>(CreditRatingBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onSuccessParsed(CreditRatingBean data) {
                // The lists are cleared first so a repeated load does not duplicate entries. When
                // data is null, all three rows are shown empty.
                yuansuoList.clear();
                gerenList.clear();
                jigouList.clear();
                if (data != null) {
                    yuansuoList.addAll(data.yuansuo);
                    gerenList.addAll(data.geren);
                    jigouList.addAll(data.jigou);
                }
                bindAdapters();
            }
        });
    }

    private void initHeadBar() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText("信用等级说明");
        headBar.setShadowVisible(true);
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_rating_description);
        initHeadBar();
        initViews();
    }

    /**
     * Repeats the same pattern for each row. On the first call it sets a horizontal layout manager
     * and an adapter over the matching list; on later calls it only notifies the adapter.
     */
    private void bindAdapters() {
        if (elementAdapter == null) {
            yuansuoView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            elementAdapter = new RatingAdapter(yuansuoList);
            yuansuoView.setAdapter(elementAdapter);
        } else {
            elementAdapter.notifyDataSetChanged();
        }
        if (personAdapter == null) {
            gerenView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            personAdapter = new RatingAdapter(gerenList);
            gerenView.setAdapter(personAdapter);
        } else {
            personAdapter.notifyDataSetChanged();
        }
        if (orgAdapter == null) {
            jigouView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            orgAdapter = new RatingAdapter(jigouList);
            jigouView.setAdapter(orgAdapter);
        } else {
            orgAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        yuansuoView = findViewById(R.id.yuansuoView);
        jigouView = findViewById(R.id.jigouView);
        gerenView = findViewById(R.id.gerenView);
        loadRatings();
    }

    interface OnRatingClickListener {
        void onItemClick(View view, CreditRatingBean bean);
    }

    private class RatingAdapter extends RecyclerView.Adapter<RatingViewHolder> {
        private List<CreditRatingBean.RatingBean> items;
        private OnRatingClickListener clickListener;

        public RatingAdapter(List<CreditRatingBean.RatingBean> items) {
            this.items = items;
        }

        @Override
        public RatingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view is inflated with no parent, so layout parameters from the XML root are not
            // applied. onBindViewHolder sets the size explicitly instead.
            View view = LayoutInflater.from(CreditRatingDescriptionActivity.this).inflate(R.layout.item_credit_rating, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler reads the tag set in onBindViewHolder and forwards it only
                    // when a listener has been set.
                    if (clickListener != null) {
                        clickListener.onItemClick(v, (CreditRatingBean) v.getTag());
                    }
                }
            });
            return new RatingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RatingViewHolder ratingViewHolder, int i) {
            CreditRatingBean.RatingBean bean = items.get(i);
            ratingViewHolder.itemView.setTag(bean);
            double deviceWidth = DensityUtil.getScreenWidth(CreditRatingDescriptionActivity.this);
            int height = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 230f);
            int interval = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 30f);
            // All items in a row split the screen width equally, so a row fits on one screen
            // without scrolling. For example, a 1080 px screen with 5 levels gives each item 216
            // px; the height is fixed at 230 dp. This method only runs for valid positions, so
            // items.size() is at least 1 here.
            double itemWidth = deviceWidth / items.size();
            LinearLayout.LayoutParams rootLP = new LinearLayout.LayoutParams((int) itemWidth, height);
            ratingViewHolder.itemView.setLayoutParams(rootLP);
            ratingViewHolder.priceText.setText(bean.price);
            LinearLayout.LayoutParams iconLP;
            int imgWidth, imgHeight;
            // The bar is always 6 dp wide, and its height sets the level apart: 20, 40, 80, 120
            // and 163 dp for levels 1 to 5.
            if (bean.level == 1) {
                ratingViewHolder.levelText.setText("一级");
                imgWidth = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 6f);
                imgHeight = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 20f);
                iconLP = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                ratingViewHolder.iconView.setLayoutParams(iconLP);
            } else if (bean.level == 2) {
                ratingViewHolder.levelText.setText("二级");
                imgWidth = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 6f);
                imgHeight = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 40f);
                iconLP = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                ratingViewHolder.iconView.setLayoutParams(iconLP);
            } else if (bean.level == 3) {
                ratingViewHolder.levelText.setText("三级");
                imgWidth = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 6f);
                imgHeight = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 80f);
                iconLP = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                ratingViewHolder.iconView.setLayoutParams(iconLP);
            } else if (bean.level == 4) {
                ratingViewHolder.levelText.setText("四级");
                imgWidth = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 6f);
                imgHeight = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 120f);
                iconLP = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                ratingViewHolder.iconView.setLayoutParams(iconLP);
            } else if (bean.level == 5) {
                ratingViewHolder.levelText.setText("五级");
                imgWidth = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 6f);
                imgHeight = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 163f);
                iconLP = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                ratingViewHolder.iconView.setLayoutParams(iconLP);
            } else {
                // Any level outside 1 to 5 shows its number followed by "级" and uses the tallest
                // bar height, 163 dp.
                ratingViewHolder.levelText.setText(bean.level + "级");
                imgWidth = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 6f);
                imgHeight = DensityUtil.dp2px(CreditRatingDescriptionActivity.this, 163f);
                iconLP = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                ratingViewHolder.iconView.setLayoutParams(iconLP);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Caches the bar image, price text and level text of one item view, so binding does not look
     * them up again.
     */
    private class RatingViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView priceText, levelText;

        public RatingViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iconView);
            priceText = itemView.findViewById(R.id.priceText);
            levelText = itemView.findViewById(R.id.levelText);
        }
    }
}
