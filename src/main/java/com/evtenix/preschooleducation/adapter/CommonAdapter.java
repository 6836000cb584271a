/*
 * A list adapter base that holds the data and an item layout, reuses row views through ViewHolder,
 * and leaves the binding of each row to the subclass's convert. When a MultiTypeSupport is set, it
 * supplies the type count, each position's type and each type's layout; otherwise every row is
 * type 0 with layoutId.
 */
package com.evtenix.preschooleducation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data;
    protected LayoutInflater inflater;
    protected int layoutId;
    protected boolean attachToParent = false;
    protected MultiTypeSupport multiTypeSupport;
    /**
     * -1 shows every item; any other value is subtracted in getCount, e.g. 10 items with
     * hiddenCount 2 give a count of 8, hiding the last two.
     */
    private int hiddenCount = -1;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }


    /**
     * @param holder   view的持有者，包含这个item的所有view
     * @param t        这个item对应的数据
     * @param position 这个item的位置
     */
    public abstract void convert(ViewHolder holder, T t, int position);

    @Override
    public int getCount() {
        // Without hiding, a null list counts as empty.
        if (hiddenCount == -1) {
            //不做隐藏处理
            return data == null ? 0 : data.size();
        } else {
            //隐藏最后的hiddenCount条数据
            return data.size() - hiddenCount;
        }
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return multiTypeSupport == null ? 1 : multiTypeSupport.getTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return multiTypeSupport == null ? 0 : multiTypeSupport.getItemType(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The layout is chosen per position from the same item type that getItemViewType reports.
        ViewHolder holder = ViewHolder.get(context, attachToParent, parent, convertView, multiTypeSupport == null ? layoutId : multiTypeSupport.getLayoutId(multiTypeSupport.getItemType(position, getItem(position))), inflater);
        convert(holder, getItem(position), position);
        return holder.getItemView();

    }
}
