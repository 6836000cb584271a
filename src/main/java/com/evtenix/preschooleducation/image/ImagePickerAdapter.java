/*
 * Feeds a RecyclerView grid of picked images whose last cell may be an add-image slot. setItems
 * copies the given list and, when requested and there is room under maxCount, appends an empty
 * ImageItem as that slot, recording this in showAddButton. getItems strips the slot off again.
 * Each holder loads real images through the image picker's configured loader and reports clicks to
 * one listener, passing the item index or -1 for the add slot.
 */
package com.evtenix.preschooleducation.image;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtenix.preschooleducation.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder> {

    /**
     * Must be an Activity, because bind casts it to one for the image loader.
     */
    private Context context;
    /**
     * Upper limit on real images; once it is reached, no add slot is appended.
     */
    private int maxCount;
    private boolean showAddButton;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    /**
     * Real images followed, when showAddButton is true, by one empty placeholder ImageItem.
     */
    private List<ImageItem> items;

    public ImagePickerAdapter(Context context, List<ImageItem> files, int maxCount, boolean showCameraData) {
        this.context = context;
        this.maxCount = maxCount;
        inflater = LayoutInflater.from(context);
        setItems(files, showCameraData);
    }

    public void setItems(List<ImageItem> data, boolean showCameraData) {
        // Copies the input, so appending the slot never touches the caller's list and later
        // changes to that list do not reach the adapter.
        items = new ArrayList<>(data);
        // getItemCount() here still counts only real images, so with maxCount 9 and 9 images no add slot is
        // added.
        if (showCameraData && getItemCount() < maxCount) {
            items.add(new ImageItem());
            showAddButton = true;
        } else {
            showAddButton = false;
        }
        notifyDataSetChanged();
    }

    public List<ImageItem> getItems() {
        // With the slot present, this returns a new list without the last element; otherwise it
        // returns the backing list itself.
        if (showAddButton) {
            return new ArrayList<>(items.subList(0, items.size() - 1));
        } else {
            return items;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.grid_image, parent, false));
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        /**
         * Index reported to the listener: the bound position, or -1 for the add slot. It is reset
         * on every bind because holders are reused.
         */
        private int position;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_thumb);
        }

        public void bind(int pos) {
            // The holder is its own click listener, so a click reads the position stored by the
            // most recent bind.
            this.itemView.setOnClickListener(this);
            ImageItem item = items.get(pos);
            // Only the final cell can be the slot. Example: 3 images with maxCount 9 and the slot
            // shown give 4 items, so position 3 shows the add icon and reports -1.
            if (showAddButton && pos == ImagePickerAdapter.this.getItemCount() - 1) {
                //最后一个，显示添加图片
                imageView.setImageResource(R.mipmap.btn_addpic);
                position = -1;
            } else {
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, item.path, imageView, 0, 0);
                position = pos;
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before a listener is set are ignored.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
