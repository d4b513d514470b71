package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlalor.optvassistant.utils.DateUtils;
import com.ixlalor.tv.call.api.bean.DateUsageStats;
import com.ixlalor.tv.call.api.bean.UsageStats;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The usage screen's chart: a title with the period shown over pages of bars, one ChartView per
 * page through UsageChartPagerAdapter. Screen time (type 0) pages by week, Sunday to Saturday, as
 * many weeks as the stats' amount with the week of the end date last; other types page by month, a
 * bar a day. Days the TV reported nothing for get an empty bar. Tapping a bar hands that day's
 * stats to the OnBarSelectedListener; tapping the title lights all bars again and tells the
 * OnLabelClickListener.
 */
public class UsageStatsBarChart extends LinearLayout implements UsageChartPagerAdapter.OnBarSelectedListener {

    public interface OnBarSelectedListener {
        void onBarSelected(DateUsageStats dateUsageStats);
    }

    public interface OnLabelClickListener {
        void onLabelClick(View view);
    }

    private final TextView titleView;
    private final ViewPager pager;
    private final UsageChartPagerAdapter adapter = new UsageChartPagerAdapter();
    /**
     * The dates of each page's bars, "yyyy-MM-dd", and the stats of every one of them.
     */
    private final List<List<String>> pageDates = new ArrayList<>();
    private final HashMap<String, DateUsageStats> usageStatsMap = new HashMap<>();
    private OnBarSelectedListener barSelectedListener;
    private OnLabelClickListener labelClickListener;

    public UsageStatsBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new ViewPager(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setOnClickListener(v -> {
            adapter.refreshChart(pager.getCurrentItem());
            if (labelClickListener != null) {
                labelClickListener.onLabelClick(v);
            }
        });
        addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        adapter.setOnBarSelectedListener(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPeriod(position);
            }
        });
    }

    public void setOnBarSelectedListener(OnBarSelectedListener listener) {
        barSelectedListener = listener;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        labelClickListener = listener;
    }

    public void setUsageStats(UsageStats usageStats) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        usageStatsMap.clear();
        for (DateUsageStats day : usageStats.getDateUsageStatsList()) {
            usageStatsMap.put(day.getDate(), day);
        }
        Calendar calendar = Calendar.getInstance();
        Date end = dayFormat.parse(usageStats.getEndDate(), new ParsePosition(0));
        if (end != null) {
            calendar.setTime(end);
        }
        boolean weekly = usageStats.getUsageStatsType() == UsageStats.USAGE_STATS_SCREEN;
        int pages = Math.abs(usageStats.getAmount());
        // Back from the end date to the first day of the first page.
        if (weekly) {
            calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK) - 7 * (pages - 1));
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1 - pages);
        }
        pageDates.clear();
        int[] barAmounts = new int[pages];
        HashMap<Integer, String> swipeDatesMap = new HashMap<>();
        for (int page = 0; page < pages; page++) {
            barAmounts[page] = weekly ? 7 : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            List<String> dates = new ArrayList<>();
            for (int bar = 0; bar < barAmounts[page]; bar++) {
                String date = dayFormat.format(calendar.getTime());
                if (!usageStatsMap.containsKey(date)) {
                    usageStatsMap.put(date, new DateUsageStats(date, null, 0, 0, new ArrayList<>()));
                }
                swipeDatesMap.put(swipeDatesMap.size(), date);
                dates.add(date);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            pageDates.add(dates);
        }
        adapter.bind(usageStats, barAmounts, swipeDatesMap, usageStatsMap);
        // Setting the adapter again makes the pager drop the pages it holds and build new ones.
        pager.setAdapter(adapter);
        pager.setCurrentItem(pages - 1, false);
        showPeriod(pages - 1);
    }

    private void showPeriod(int page) {
        List<String> dates = pageDates.get(page);
        titleView.setText(DateUtils.formatDayMonth(dates.get(0)) + " - "
                + DateUtils.formatDayMonth(dates.get(dates.size() - 1)));
    }

    @Override
    public void onBarSelected(ChartView.Entry entry, ChartView.BarItem barItem) {
        if (barSelectedListener != null) {
            String date = pageDates.get(pager.getCurrentItem()).get(entry.getIndex());
            barSelectedListener.onBarSelected(usageStatsMap.get(date));
        }
    }
}
