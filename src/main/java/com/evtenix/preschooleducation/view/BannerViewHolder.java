/*
 * Binds one banner page for the banner view library: it inflates the image item layout, loads the
 * bean's picture into the image view and shows a page counter only when the bean asks for it.
 */
package com.evtenix.preschooleducation.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.BannerBean;

public class BannerViewHolder implements com.zhpan.bannerview.holder.ViewHolder<BannerBean> {

    @Override
    public int getLayoutId() {
        return R.layout.item_image;
    }

    @Override
    public void onBind(View itemView, BannerBean data, int position, int size) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.banner_image);
        TextView tvIndicator = (TextView) itemView.findViewById(R.id.tvIndicator);
        tvIndicator.setVisibility(data.showIndicator ? View.VISIBLE : View.GONE);
        ViewHolder.loadBitmapImage(imageView.getContext(), imageView, data.picture);
        // Position is zero-based, so the third of five pages reads 3/5.
        tvIndicator.setText((position + 1) + "/" + size);
    }

}
