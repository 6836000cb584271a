package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView (the library is not served here); only the
 * members this app calls. Up to three wheels: linked (setPicker: the second and third lists depend
 * on the rows above) or independent (setNPicker). returnData() reports the selected indices.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView[] wheels;
    private List<T> items1;
    private List<List<T>> linked2;
    private List<List<List<T>>> linked3;
    private List<T> n2, n3;
    private boolean linked;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheels = findWheels(new String[]{"options1", "options2", "options3"});
        String[] labels = {options.label1, options.label2, options.label3};
        for (int i = 0; i < 3; i++) {
            if (wheels[i] != null) {
                wheels[i].setLabel(labels[i]);
            }
        }
        if (wheels[0] != null) {
            wheels[0].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if (linked) {
                        // Choosing a first-wheel row always resets the second wheel to its first
                        // row, unlike the library, which by default keeps the second wheel's row,
                        // clamped to the new list, unless restoring items is turned on.
                        setCurrent(1, 0);
                        refreshLinked();
                    }
                }
            });
        }
        if (wheels[1] != null) {
            wheels[1].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if (linked) {
                        setCurrent(2, 0);
                        refreshLinked();
                    }
                }
            });
        }
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        linked = true;
        items1 = options1Items;
        linked2 = options2Items;
        linked3 = options3Items;
        fill(0, items1);
        refreshLinked();
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        linked = false;
        items1 = options1Items;
        n2 = options2Items;
        n3 = options3Items;
        fill(0, items1);
        fill(1, n2);
        fill(2, n3);
    }

    /** Reports the selected row of each wheel (0 for an absent or empty wheel) to the listener. */
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            // The view argument is always null here, while the library passes the view that was
            // clicked.
            mPickerOptions.optionsSelectListener.onOptionsSelect(current(0), current(1), current(2), null);
        }
    }

    private void refreshLinked() {
        int i1 = current(0);
        List<T> second = linked2 != null && i1 < linked2.size() ? linked2.get(i1) : null;
        List<List<T>> thirdByCity = linked3 != null && i1 < linked3.size() ? linked3.get(i1) : null;
        fill(1, linked2 == null ? null : orEmpty(second));
        int i2 = current(1);
        List<T> third = thirdByCity != null && i2 < thirdByCity.size() ? thirdByCity.get(i2) : null;
        fill(2, linked3 == null ? null : orEmpty(third));
    }

    private List<T> orEmpty(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }

    /** A null list hides the wheel. */
    private void fill(int wheel, List<T> list) {
        if (wheels[wheel] == null) {
            return;
        }
        wheels[wheel].setVisibility(list == null ? View.GONE : View.VISIBLE);
        List<String> texts = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                texts.add(textOf(item));
            }
        }
        wheels[wheel].setItems(texts);
    }

    private void setCurrent(int wheel, int index) {
        if (wheels[wheel] != null) {
            wheels[wheel].setCurrentItem(index);
        }
    }

    private int current(int wheel) {
        return wheels[wheel] != null ? wheels[wheel].getCurrentItem() : 0;
    }
}
