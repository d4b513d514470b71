/*
 * Supplies a ViewPager with one bar chart per page, built from usage statistics. bind stores the
 * stats, takes the page count from the absolute snapshot amount, rebuilds each page's entry and
 * bar lists, then clears the cached chart views. instantiateItem creates a page's ChartView on
 * first use, styles it by stats type and caches it by position. Bar selections from every chart go
 * to one outside listener, and refreshChart highlights a cached chart.
 */
package com.ixlalor.optvassistant.widget;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.UsageUtils;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.tv.call.api.bean.DateUsageStats;
import com.ixlalor.tv.call.api.bean.UsageStats;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UsageChartPagerAdapter extends PagerAdapter implements ChartView.OnBarSelectListener {
    /**
     * X-axis labels for stats type 0, indexed by the bar's position within its page, so a page of
     * that type can hold at most seven bars.
     */
    private final String[] labels = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private int barCount;
    /**
     * Parallel to values: index p holds page p's bars, which wrap the same Entry objects stored in
     * values at p.
     */
    private List<List<ChartView.BarItem>> barItems = new ArrayList<>();
    /**
     * Cache of created charts keyed by page, cleared on every notifyDataSetChanged so that charts
     * are rebuilt from fresh data.
     */
    private SparseArray<ChartView> chartViews = new SparseArray<>();
    private OnBarSelectedListener selectListener;
    private UsageStats usageStats;
    private List<List<ChartView.Entry>> values = new ArrayList<>();

    public interface OnBarSelectedListener {
        void onBarSelected(ChartView.Entry entry, ChartView.BarItem barItem);
    }

    public void bind(UsageStats snap, int[] barAmounts, HashMap<Integer, String> swipeDatesMap, HashMap<String, DateUsageStats> usageStatsMap) {
        this.usageStats = snap;
        // Math.abs still gives a page count for a negative amount; barAmounts must have at least
        // this many elements.
        this.barCount = Math.abs(snap.getAmount());
        // The lists are rebuilt before notifyDataSetChanged, because the pager may call
        // instantiateItem right away and read them.
        buildChartData(barAmounts, swipeDatesMap, usageStatsMap);
        notifyDataSetChanged();
    }

    private void buildChartData(int[] barAmounts, HashMap<Integer, String> swipeDatesMap, HashMap<String, DateUsageStats> usageStatsMap) {
        this.barItems.clear();
        this.values.clear();
        // Counts bars across all pages, so swipeDatesMap maps a running bar number to a date key;
        // e.g. with barAmounts {7, 7}, the first bar of page 1 uses number 7.
        int globalBarIndex = 0;
        for (int step = 0; step < this.barCount; step++) {
            int i;
            int barAmount = barAmounts[step];
            List<ChartView.Entry> stepValues = new ArrayList<>();
            List<ChartView.BarItem> stepBarItems = new ArrayList<>();
            for (i = 0; i < barAmount; i++) {
                DateUsageStats usageStat;
                String barLabel;
                ChartView.Entry entry = new ChartView.Entry();
                entry.setIndex(i);
                // Every running bar number must map to a date key present in usageStatsMap, since
                // usageStat is dereferenced with no check.
                usageStat = usageStatsMap.get(swipeDatesMap.get(globalBarIndex));
                entry.setValue(usageStat.getTotalUsage());
                entry.setShowLabel(true);
                // Only types 0 and 1 set a label; for any other type the label is left unset.
                switch (this.usageStats.getUsageStatsType()) {
                    case 0:
                        entry.setLabel(this.labels[i]);
                        break;
                    case 1:
                        // Type 1 labels bars by day number starting at 1; e.g. the third bar on a
                        // page is formatted from 3.
                        barLabel = UsageUtils.formatDayLabel(i + 1);
                        TvLog.i("BarChartContainerAdapter", "USAGE_STATS_NETWORK VALUE: " + barLabel);
                        entry.setLabel(barLabel);
                        break;
                }
                ChartView.BarItem barItem = new ChartView.BarItem();
                barItem.setEntry(entry);
                stepValues.add(entry);
                stepBarItems.add(barItem);
                globalBarIndex++;
            }
            this.barItems.add(stepBarItems);
            this.values.add(stepValues);
        }
    }

    public void setOnBarSelectedListener(OnBarSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onBarSelected(ChartView.Entry entry, ChartView.BarItem barItem) {
        if (this.selectListener != null) {
            this.selectListener.onBarSelected(entry, barItem);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // There are zero pages until bind has supplied stats.
        return this.usageStats == null ? 0 : this.barCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the chart view itself, so comparing by
        // identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached chart is reused when the pager instantiates a page it destroyed earlier;
        // destroyItem only detaches the view, so the chart has no parent again.
        ChartView chart = this.chartViews.get(position);
        if (chart == null) {
            chart = new ChartView(container.getContext());
            // The adapter registers itself, so selections reach selectListener through
            // onBarSelected.
            chart.setOnBarSelectListener(this);
            // Without stats the chart stays empty and unstyled, but it is still cached.
            if (this.usageStats != null) {
                applyChartStyle(chart);
                chart.setBarItems(this.barItems.get(position));
                chart.setValues(this.values.get(position));
            }
            if (chart.getParent() != null) {
                throw new IllegalStateException("The specified child already has a parent. You must call removeView() on the child's parent first.");
            }
            this.chartViews.put(position, chart);
        }
        // Adding the chart outside the null check re-attaches a cached chart on each
        // instantiation, which relies on destroyItem having removed it first.
        container.addView(chart);
        return chart;
    }

    private void applyChartStyle(ChartView chart) {
        // Night mode changes only the label colour; the layout metrics below depend on the stats
        // type.
        if (WifiApHelper.isNightMode(OPTVAssistApp.getAppContext())) {
            chart.setLabelColor(OPTVAssistApp.getAppContext().getColor(R.color.oneplus_contorl_bg_color_light));
        }
        // Type 0 charts use the hour/minute scale formatter, show the right-hand label and a 32dp
        // space width. Other types hide the right label, use a 5.7dp space width and turn off bar
        // selection.
        if (usageStats.getUsageStatsType() == 0) {
            chart.setChartScaleAdapter(new ChartScaleFormatter());
            chart.setShowRightLabel(true);
            chart.setLabelHeight(DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 21.0f));
            chart.setSpaceWidth(DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 32.0f));
            chart.setLeftLabelWidth(DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 22.8f));
            chart.setRightLabelWidth(DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 36.0f));
            chart.setLabelTopHeight(DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 19.0f));
            chart.setShowXAxisLabel(true);
            return;
        }
        chart.setShowRightLabel(false);
        chart.setShowXAxisLabel(true);
        chart.setLabelHeight(DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 21.0f));
        chart.setSpaceWidth(DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 5.7f));
        chart.setLeftLabelWidth(DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 25.5f));
        chart.setRightLabelWidth(DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 25.5f));
        chart.setLabelTopHeight(DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 19.0f));
        chart.setAllowBarSelect(false);
    }

    @Override
    public void notifyDataSetChanged() {
        // Dropping the cached charts makes later instantiateItem calls build charts from the
        // rebuilt lists.
        this.chartViews.clear();
        super.notifyDataSetChanged();
    }

    public void refreshChart(int position) {
        // Only charts instantiated since the last data change can be highlighted; other positions
        // are ignored.
        if (this.chartViews.get(position) != null) {
            this.chartViews.get(position).highlightAll();
        }
    }
}
