/*
 * Chart marker built from layout_marker_view; each time an entry is highlighted it writes the
 * entry's y value into its text view before the base class refreshes the marker.
 */
package com.evtenix.preschooleducation.view;

import android.content.Context;
import android.widget.TextView;

import com.evtenix.preschooleducation.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.Locale;

/**
 * Chart marker that shows the highlighted entry's value with two decimals.
 */
public class MyMarkerView extends MarkerView {
    private final TextView tvContent;

    public MyMarkerView(Context context) {
        super(context, R.layout.layout_marker_view);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Formatted in the default locale, so 3.14159 shows as 3.14, or as 3,14 where the locale
        // uses a decimal comma.
        tvContent.setText(String.format(Locale.getDefault(), "%.2f", e.getY()));
        super.refreshContent(e, highlight);
    }
}
