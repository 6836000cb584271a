/*
 * Shows payment statistics for one chosen day: a request to the statistic endpoint fills four
 * summary texts, a list and a line chart from the same response. The date picker stores a new
 * selectedDate and calls loadStatistics again, so every reload redraws all three views. The
 * statistics list is shared with the list adapter, and the entries list is shared between
 * fillChartData, which rebuilds it, and the x-axis label formatter, which reads it back by x
 * value. The picker is built after the first load starts, which works because it is only used once
 * the filter button is tapped.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.gyf.immersionbar.ImmersionBar;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.PayStatisticBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.DateUtils;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.MyMarkerView;
import com.evtenix.preschooleducation.view.ScrollListView;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TradeDataActivity extends BaseActivity {
    @Override
    protected boolean hasHeadBar() {
        // Returning false leaves the header to the HeadBar inside this activity's own layout,
        // which initHeadBar19 styles and wires.
        return false;
    }

    private StatisticAdapter adapter;
    /**
     * loadStatistics clears and refills this same list, then calls notifyDataSetChanged on the
     * adapter that was built with it.
     */
    private ArrayList<PayStatisticBean.StatisticMoney> statistics = new ArrayList<>();
    /**
     * Starts at the current moment; only its year, month and day reach the request.
     */
    private Date selectedDate = new Date(System.currentTimeMillis());
    private TextView filterButton;
    private LineChart chart;
    private TimePickerView timePicker;
    private TextView totalPriceText, todayPriceText, totalNumberText, todayNumberText;

    private void loadStatistics() {
        // The query carries the selected day formatted as yyyy-MM-dd, so any time of day in
        // selectedDate is dropped.
        HttpUtil.get("/api.php/statistic?date=" + DateUtils.formatDate(selectedDate, "yyyy-MM-dd"),
                new JsonObjectCallback<PayStatisticBean>(PayStatisticBean.class) {
                    @Override
                    public void onRequestDone() {
                        // Closes the loading dialog that onRequestStart opened, whatever the
                        // outcome.
                        closeMyDialog();
                    }

                    @Override
                    public void onRequestStart() {
                        showDialog();
                    }

                    @Override
                    public void onSuccessParsed(PayStatisticBean data) {
                        // A null result leaves the previous figures, list and chart on screen
                        // unchanged.
                        if (data != null) {
                            todayPriceText.setText(String.valueOf(data.today.total_price));
                            todayNumberText.setText(String.valueOf(data.today.total_number));
                            totalPriceText.setText(String.valueOf(data.total.total_price));
                            totalNumberText.setText(String.valueOf(data.total.total_number));
                            // The list and the chart are both fed from seven_total; setupChart
                            // re-applies the chart styling and then calls fillChartData.
                            statistics.clear();
                            statistics.addAll(data.seven_total);
                            adapter.notifyDataSetChanged();
                            setupChart(data.seven_total);
                        }

                    }
                });

    }

    private void initHeadBar19() {
        HeadBar headBar = findViewById(R.id.head_bar);
        int bgColor = getResources().getColor(R.color.head_bar_default_bg_color);
        headBar.setTitleBarStyle(getResources().getColor(R.color.basicSkyBlue), bgColor, bgColor, bgColor, false);
        headBar.setTitleText("交易数据");
        headBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrent();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews starts the first load, and initTimePicker runs afterwards; the filter button's
        // handler only reads timePicker when tapped, by which time it has been built.
        setContentView(R.layout.activity_trade_data);
        initImmersionBar();
        initHeadBar19();
        initViews();
        initTimePicker();
    }

    private void initViews() {
        ScrollListView listView = findViewById(R.id.list_view);
        filterButton = findViewById(R.id.btn_filter);
        chart = findViewById(R.id.chart);
        totalPriceText = findViewById(R.id.text_total_price);
        todayPriceText = findViewById(R.id.text_today_price);
        totalNumberText = findViewById(R.id.text_total_number);
        todayNumberText = findViewById(R.id.text_today_number);

        adapter = new StatisticAdapter(this, statistics, R.layout.item_statistic);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker is the only way to change selectedDate; confirming in it
                // reloads the statistics.
                timePicker.show();
            }
        });

        loadStatistics();
    }


    /**
     * Binds one StatisticMoney per row, showing its statistic_time, its total_number and its
     * total_price as text.
     */
    private class StatisticAdapter extends CommonAdapter<PayStatisticBean.StatisticMoney> {


        public StatisticAdapter(Context context, List<PayStatisticBean.StatisticMoney> listData, final int layoutId) {
            super(context, listData, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, PayStatisticBean.StatisticMoney item, int position) {
            TextView timeText = holder.findView(R.id.text_time);
            TextView totalNumberText = holder.findView(R.id.text_total_number);
            TextView totalPriceText = holder.findView(R.id.text_total_price);

            timeText.setText(item.statistic_time);
            totalNumberText.setText(String.valueOf(item.total_number));
            totalPriceText.setText(String.valueOf(item.total_price));
        }
    }


    /**
     * Rebuilt on each load by fillChartData and read by the x-axis formatter, which uses an
     * entry's x value as its index here.
     */
    private ArrayList<Entry> entries;

    /**
     * Converts the statistics into chart points in reverse order, then either swaps them into the
     * existing data set or builds a styled one on first use.
     */
    private void fillChartData(List<PayStatisticBean.StatisticMoney> data) {
        entries = new ArrayList<>();
        try {
            // entries run from the last item of the list to the first
            int n = 0;
            // The x values count up while the list is walked backwards; for items [a, b, c] the
            // entries are (0, c), (1, b), (2, a), so the x value always equals the entry's index.
            for (int i = data.size() - 1; i >= 0; i--, n++) {
                String v = data.get(i).total_price;
                // An empty or null price is plotted as 0; the item is attached to every entry so
                // the axis formatter can read its date back.
                if (!TextUtils.isEmpty(v)) {

                    entries.add(new Entry(n, Float.parseFloat(v), data.get(i)));
                } else entries.add(new Entry(n, 0, data.get(i)));
            }

        } catch (NumberFormatException e) {
            // A price that does not parse ends the loop here, so entries holds only the points
            // built before it.
            e.printStackTrace();
        }

        // After the first load the chart already holds a data set, so only its values are replaced
        // and the styling set below on that first pass stays in place.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) chart.getData().getDataSetByIndex(0);
            // The data set, the chart data and the chart must each be told about the new values,
            // in this order, before the next draw.
            set.setValues(entries);
            set.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet set = new LineDataSet(entries, "");

            set.setDrawIcons(false);

            set.setMode(LineDataSet.Mode.LINEAR);
            set.setColor(Color.parseColor("#4B79FF"));
            set.setCircleColor(Color.parseColor("#4B79FF"));
            // line thickness and point size
            set.setLineWidth(1f);
            set.setCircleRadius(3f);
            set.setDrawCircles(true);
            set.setDrawCircleHole(true);
            // text size of values
            set.setValueTextColor(Color.parseColor("#333333"));
            set.setValueTextSize(9f);
            set.setDrawValues(false);
            //点击时的主轴线
            set.setHighLightColor(Color.parseColor("#A9BFFF"));
            set.setHighlightEnabled(true);//false则不会出现坐标轴线
            set.setHighlightLineWidth(1f);
            set.enableDashedHighlightLine(10f, 5f, 0f);//绘制虚线高亮线
            set.setDrawFilled(true);
            // Below API level 18 the gradient drawable is not supported, so a plain fill color is
            // used instead.
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                set.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.bg_chart_title));
            } else {
                set.setFillColor(Color.parseColor("#618AFF"));
            }
            set.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    // The area under the line is filled down to the left axis minimum, which
                    // setStartAtZero in setupChart places at zero.
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            // set form line properties
            set.setFormLineWidth(1f);
            set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set.setFormSize(15.f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            LineData data1 = new LineData(dataSets);
            // set data
            chart.setData(data1);
            // The first build needs an explicit redraw; later loads rely on the notify calls in
            // the other branch.
            chart.invalidate();
        }
    }

    /**
     * Runs on every successful load, so all chart settings are re-applied and the Y animation
     * replays each time before the new data is filled in.
     */
    private void setupChart(List<PayStatisticBean.StatisticMoney> data) {

        // background color
        chart.setBackgroundColor(Color.WHITE);
        // disable description text
        chart.getDescription().setEnabled(false);
        chart.setNoDataText("没有数据");
        chart.setNoDataTextColor(getResources().getColor(R.color.mine_login_blue));
        //设置大背景网格
        chart.setDrawGridBackground(false);
        //是否显示图表边框
        chart.setDrawBorders(false);
        //图表边框颜色
        chart.setBorderColor(Color.parseColor("#DEDEDE"));
        //图表边框线宽度
        chart.setBorderWidth(3f);
        //图表是否可以触摸交互
        chart.setTouchEnabled(true);
        // 是否可以拖拽
        chart.setDragEnabled(true);
        // 是否可以缩放
        chart.setScaleEnabled(false);
        //是否可以双指缩放
        chart.setPinchZoom(false);
        //动画
        chart.animateY(800, Easing.EaseInCubic);
        // Dragging moves the chart without moving the highlight, and a drag stops as soon as the
        // finger lifts.
        chart.setHighlightPerDragEnabled(false);
        chart.setDragDecelerationEnabled(false);

        //选择高亮监听器
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        MyMarkerView mv = new MyMarkerView(this);
        // The 20dp and 25dp marker offsets are converted to pixels for the current screen density.
        mv.setOffset(DensityUtil.dpToPx(this, 20f), DensityUtil.dpToPx(this, 25f));
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // Two value formatters are assigned to this axis below; the second replaces the first, so
        // the labels come from the custom one.
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(true);
        //是否显示网格
        xAxis.setDrawGridLines(false);
        //是否标签,默认true
        xAxis.setDrawLabels(true);
        //x刻度位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //x轴文字大小
        xAxis.setTextSize(10);
        //标签文字颜色
        xAxis.setTextColor(Color.parseColor("#DEDEDE"));
        //避免第一个与最后一个裁剪
        xAxis.setAvoidFirstLastClipping(true);
        //轴线颜色
        xAxis.setAxisLineColor(Color.WHITE);
        //轴线宽度
        xAxis.setAxisLineWidth(0.5f);
        //x轴的数据显示格式
        xAxis.setValueFormatter(new DefaultAxisValueFormatter(0));
        // label each point with month.day taken from its statistic time
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // The label value is cast to an int and used as an index into entries, which
                // matches because x values run 0 to n-1; a time such as year-month-day yields
                // month.day.
                if (!entries.isEmpty()) {
                    PayStatisticBean.StatisticMoney money = (PayStatisticBean.StatisticMoney) entries.get((int) value).getData();
                    if (money != null && money.statistic_time.contains("-")) {
                        String[] times = money.statistic_time.split("-");
                        // Times with fewer than three dash-separated parts, and times with no dash
                        // at all, fall through to an empty label.
                        if (times.length >= 3) {
                            return times[1] + "." + times[2];
                        }
                    }
                }
                return "";
            }
        });
        //隐藏Y轴右侧
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        // Y轴设定
        YAxis leftAxis = chart.getAxisLeft();
        //设置Y轴网格虚线
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        // With a granularity of 20 the Y labels are never placed closer than 20 units apart.
        leftAxis.setGranularity(20);
        leftAxis.setEnabled(true);
        leftAxis.setGridColor(Color.parseColor("#7189a9"));
        //是否显示Y轴上的标签
        leftAxis.setDrawLabels(true);
        // Pins the axis minimum at zero, which the fill formatter above reads as the bottom of the
        // filled area.
        leftAxis.setStartAtZero(true);
        //是否绘制Y轴网格
        leftAxis.setDrawGridLines(false);
        //Y轴标签的字体大小
        leftAxis.setTextSize(12);
        leftAxis.setTextColor(Color.parseColor("#DEDEDE"));
        leftAxis.setAxisLineColor(Color.WHITE);
        //Y轴线的宽度
        leftAxis.setAxisLineWidth(0.5f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setMinWidth(0f);
        // Bounds the width that the Y axis labels may take, between 0 and 200.
        leftAxis.setMaxWidth(200f);
        //把数据填充进去
        fillChartData(data);
        //图例
        Legend l = chart.getLegend();
        //是否显示图例
        l.setEnabled(false);
        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);

    }

    /**
     * Builds the date picker once; confirming a date stores it in selectedDate and reloads
     * everything for that day.
     */
    private void initTimePicker() {
        TimePickerBuilder builder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectedDate = date;
                loadStatistics();
            }

        });
        // Only the year, month and day wheels are shown, so a picked date has no hours, minutes or
        // seconds.
        builder.setType(new boolean[]{true, true, true, false, false, false});
        builder.setLabel("年", "月", "日", "时", "分", "秒");
        builder.isCenterLabel(false);
        builder.setItemVisibleCount(7);
        builder.setDividerType(WheelView.DividerType.FILL);
        builder.isAlphaGradient(false);
        builder.setLineSpacingMultiplier(2.7f);
        builder.setContentTextSize(16);
        Calendar calendar = Calendar.getInstance();
        // The wheels start at the moment the picker is built, not at the last chosen selectedDate.
        builder.setDate(calendar);
        builder.setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvTitle = v.findViewById(R.id.tv_title);
                TextView tvConfirm = v.findViewById(R.id.tv_confirm);
                TextView tvCancel = v.findViewById(R.id.tv_cancel);
                tvTitle.setText("时期筛选");

                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData fires onTimeSelect with the wheel values, which updates
                        // selectedDate and starts a reload; the dialog is dismissed afterwards.
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only hides the picker, leaving selectedDate and the data on
                        // screen unchanged.
                        timePicker.dismiss();
                    }
                });
            }
        });
        // The layout listeners above read this field when tapped, which is only possible after
        // this assignment.
        timePicker = builder.build();
    }

    public void initImmersionBar() {
        // The status bar becomes transparent with light icons, and the layout is not padded for
        // system windows.
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .init();
    }

}
