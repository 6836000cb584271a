/*
 * Supplies CommonAdapter's row view types: their count, each item's type, and each type's layout.
 */
package com.evtenix.preschooleducation.adapter;

public interface MultiTypeSupport<T> {

    public int getTypeCount();

    /**
     * 根据数据获取要显示的view
     *
     * @param position
     */
    public int getItemType(int position, T t);

    public int getLayoutId(int itemType);
}
