package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served here); only the members this
 * app calls. Draws each data set as straight segments through its entries (with circles and an
 * optional fill), the left axis labels and the x labels from the axis formatters, and the
 * optional border. A tap highlights the nearest entry (a second tap on it clears it), shows the
 * marker there and tells the listener. It neither drags nor zooms, and draws no legend, no
 * description and no right axis.
 */
public class LineChart extends Chart implements LineDataProvider {
    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private String noDataText = "暂无数据";
    /**
     * MPAndroidChart's own default no-data text is in English; this default is not.
     */
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private float borderWidth = 1f;
    private boolean touchEnabled = true;
    private MarkerView marker;
    private OnChartValueSelectedListener selectedListener;
    private Highlight highlight;
    private Entry highlighted;
    private float phaseX = 1f;
    private float phaseY = 1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private float minX, maxX, minY, maxY, yStep;
    private float downX, downY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        highlighted = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    /** Redraws with the current values. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    /** Accepted; the stand-in draws no grid background. */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /** Width in dp. */
    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Accepted; the stand-in does not drag. */
    public void setDragEnabled(boolean enabled) {
    }

    /** Accepted; the stand-in does not zoom. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Accepted; the stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Accepted; the stand-in highlights on taps only. */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Accepted; the stand-in does not drag. */
    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** Highlights the first given value (null or empty clears the highlight); tells no listener. */
    public void highlightValues(Highlight[] highs) {
        highlight = null;
        highlighted = null;
        if (highs != null && highs.length > 0 && data != null && highs[0].getDataSetIndex() < data.getDataSetCount()) {
            ILineDataSet set = data.getDataSetByIndex(highs[0].getDataSetIndex());
            if (set instanceof LineDataSet) {
                for (Entry e : ((LineDataSet) set).getValues()) {
                    if (e.getX() == highs[0].getX()) {
                        select(e, highs[0]);
                        break;
                    }
                }
            }
        }
        invalidate();
    }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        animatePhase(durationMillis, null, true);
    }

    /** Grows the lines from the bottom over the given time. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animatePhase(durationMillis, easing, false);
    }

    private void animatePhase(int durationMillis, Easing.EasingFunction easing, final boolean isX) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        // With no easing the animator keeps Android's default accelerate-decelerate curve, so
        // animateX here speeds up and slows down, unlike MPAndroidChart, whose animateX without an
        // easing runs linearly.
        if (easing != null) {
            animator.setInterpolator(easing);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isX) {
                    phaseX = (Float) animation.getAnimatedValue();
                } else {
                    phaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float px(float x) {
        return maxX == minX ? content.centerX() : content.left + (x - minX) / (maxX - minX) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - minY) / (maxY - minY) * content.height();
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set instanceof LineDataSet && !((LineDataSet) set).getValues().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        if (!hasEntries()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeRange();
        float pad = dp(8);
        ValueFormatter yFormatter = axisLeft.getValueFormatter() != null ? axisLeft.getValueFormatter()
                : new DefaultAxisValueFormatter(0);
        boolean yLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        paint.setTextSize(dp(axisLeft.getTextSize()));
        float labelWidth = 0;
        if (yLabels) {
            for (float v = minY; v <= maxY + yStep / 2; v += yStep) {
                labelWidth = Math.max(labelWidth, paint.measureText(yFormatter.getAxisLabel(v, axisLeft)));
            }
            labelWidth = Math.max(dp(axisLeft.getMinWidth()), Math.min(labelWidth, dp(axisLeft.getMaxWidth()))) + pad;
        }
        paint.setTextSize(dp(xAxis.getTextSize()));
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float xLabelHeight = xLabels ? paint.getFontSpacing() + pad : 0;
        content.set(getPaddingLeft() + pad + labelWidth, getPaddingTop() + pad, getWidth() - getPaddingRight() - pad,
                getHeight() - getPaddingBottom() - pad - xLabelHeight);

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(dp(borderWidth));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, yFormatter, yStep, yLabels);
        drawXAxis(canvas, xLabels);
        for (ILineDataSet set : data.getDataSets()) {
            if (set instanceof LineDataSet) {
                drawDataSet(canvas, (LineDataSet) set);
            }
        }
        drawHighlight(canvas);
    }

    private void computeRange() {
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            if (set instanceof LineDataSet) {
                for (Entry e : ((LineDataSet) set).getValues()) {
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    minY = Math.min(minY, e.getY());
                    maxY = Math.max(maxY, e.getY());
                }
            }
        }
        if (axisLeft.isStartAtZero()) {
            minY = 0f;
            maxY = Math.max(maxY, 0f);
        }
        if (maxY <= minY) {
            maxY = minY + 1f;
        }
        yStep = yStep();
        minY = (float) Math.floor(minY / yStep) * yStep;
        maxY = (float) Math.ceil(maxY / yStep) * yStep;
        if (maxY <= minY) {
            maxY = minY + yStep;
        }
        axisLeft.setAxisMinimum(minY);
    }

    /** About five labels, at a round step no smaller than the granularity. */
    private float yStep() {
        double raw = (maxY - minY) / 5.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / magnitude > 5 ? 10 * magnitude : raw / magnitude > 2 ? 5 * magnitude
                : raw / magnitude > 1 ? 2 * magnitude : magnitude;
        return (float) Math.max(step, axisLeft.getGranularity());
    }

    private void drawYAxis(Canvas canvas, ValueFormatter formatter, float step, boolean labels) {
        if (!axisLeft.isEnabled()) {
            return;
        }
        paint.setTextSize(dp(axisLeft.getTextSize()));
        paint.setTextAlign(Paint.Align.RIGHT);
        for (float v = minY; v <= maxY + step / 2; v += step) {
            float y = py(v);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(axisLeft.getGridColor());
                paint.setStrokeWidth(dp(1));
                paint.setPathEffect(axisLeft.getGridDashPathEffect());
                canvas.drawLine(content.left, y, content.right, y, paint);
                paint.setPathEffect(null);
            }
            if (labels) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axisLeft.getTextColor());
                Paint.FontMetrics fm = paint.getFontMetrics();
                canvas.drawText(formatter.getAxisLabel(v, axisLeft), content.left - dp(4), y - (fm.ascent + fm.descent) / 2, paint);
            }
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            drawAxisLine(canvas, axisLeft, content.left, content.top, content.left, content.bottom);
        }
    }

    private void drawXAxis(Canvas canvas, boolean labels) {
        if (!xAxis.isEnabled()) {
            return;
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            drawAxisLine(canvas, xAxis, content.left, content.bottom, content.right, content.bottom);
        }
        // X labels come only from the first data set's entry x values, with overlapping ones
        // skipped; MPAndroidChart instead places its x labels at computed steps across the x
        // range, independent of where the entries lie.
        ILineDataSet first = data.getDataSetByIndex(0);
        if (!labels || !(first instanceof LineDataSet)) {
            return;
        }
        List<Entry> entries = ((LineDataSet) first).getValues();
        ValueFormatter formatter = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter()
                : new DefaultAxisValueFormatter(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(Paint.Align.LEFT);
        float widest = 0;
        String[] texts = new String[entries.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = formatter.getAxisLabel(entries.get(i).getX(), xAxis);
            widest = Math.max(widest, paint.measureText(texts[i]));
        }
        // Labels that would overlap are skipped: every skip-th one is drawn.
        float spacing = texts.length > 1 ? content.width() / (texts.length - 1) : content.width();
        int skip = Math.max(1, (int) Math.ceil((widest + dp(4)) / Math.max(1f, spacing)));
        float baseline = content.bottom + dp(4) - paint.getFontMetrics().ascent;
        for (int i = 0; i < texts.length; i += skip) {
            float w = paint.measureText(texts[i]);
            float x = Math.max(0, Math.min(px(entries.get(i).getX()) - w / 2, getWidth() - w));
            canvas.drawText(texts[i], x, baseline, paint);
        }
    }

    private void drawAxisLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axis.getAxisLineColor());
        paint.setStrokeWidth(dp(axis.getAxisLineWidth()));
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getValues();
        int count = (int) Math.ceil(entries.size() * phaseX);
        if (count == 0) {
            return;
        }
        path.reset();
        for (int i = 0; i < count; i++) {
            float x = px(entries.get(i).getX());
            // During animateY points rise from the bottom of the axis range (minY), whereas
            // MPAndroidChart multiplies each y by the phase so its lines grow from zero; the two
            // differ when the axis does not start at zero.
            float y = py(minY + (entries.get(i).getY() - minY) * phaseY);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled() && count > 1) {
            float fillY = set.getFillFormatter() != null ? set.getFillFormatter().getFillLinePosition(set, this) : minY;
            Path fill = new Path(path);
            fill.lineTo(px(entries.get(count - 1).getX()), py(fillY));
            fill.lineTo(px(entries.get(0).getX()), py(fillY));
            fill.close();
            if (set.getFillDrawable() != null) {
                int saved = canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                set.getFillDrawable().draw(canvas);
                canvas.restoreToCount(saved);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, paint);
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                float x = px(entries.get(i).getX());
                float y = py(minY + (entries.get(i).getY() - minY) * phaseY);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2, paint);
                }
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlight == null || highlighted == null || highlight.getDataSetIndex() >= data.getDataSetCount()) {
            return;
        }
        ILineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
        float x = px(highlighted.getX());
        float y = py(highlighted.getY());
        if (set instanceof LineDataSet && ((LineDataSet) set).isHighlightEnabled()) {
            LineDataSet line = (LineDataSet) set;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getHighLightColor());
            paint.setStrokeWidth(dp(line.getHighlightLineWidth()));
            paint.setPathEffect(line.getDashPathEffectHighlight());
            // Only the vertical highlight line is drawn; MPAndroidChart's line data sets also draw
            // a horizontal highlight line by default.
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            paint.setPathEffect(null);
        }
        if (marker != null) {
            marker.draw(canvas, x, y);
        }
    }

    private void select(Entry e, Highlight h) {
        highlighted = e;
        highlight = h;
        if (marker != null) {
            marker.refreshContent(e, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop && hasEntries()) {
                onTap(event.getX());
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float tapX) {
        Entry nearest = null;
        int nearestSet = 0;
        float best = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            if (set instanceof LineDataSet) {
                for (Entry e : ((LineDataSet) set).getValues()) {
                    // The nearest entry is judged by horizontal pixel distance only, with no
                    // maximum distance, and on a tie the earlier data set wins; MPAndroidChart
                    // also weighs the vertical distance and ignores taps farther than its maximum
                    // highlight distance.
                    float d = Math.abs(px(e.getX()) - tapX);
                    if (d < best) {
                        best = d;
                        nearest = e;
                        nearestSet = s;
                    }
                }
            }
        }
        if (nearest == null || nearest == highlighted) {
            highlight = null;
            highlighted = null;
            if (selectedListener != null) {
                selectedListener.onNothingSelected();
            }
        } else {
            Highlight h = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
            select(nearest, h);
            if (selectedListener != null) {
                selectedListener.onValueSelected(nearest, h);
            }
        }
        invalidate();
    }
}
