/*
 * Derives a chart's axis maximum, unit step and unit label from a value, switching between the
 * minute unit and whole hours of 3,600,000 each.
 */
package com.ixlalor.optvassistant.widget;

import com.ixlalor.optvassistant.utils.UsageUtils;

public class ChartScaleFormatter implements ChartView.ChartScaleAdapter {
    public ChartScaleFormatter() {
    }

    @Override
    public int scaleValue(long value) {
        int hours = (int)(value / 3600000L);
        int minutes = (int)(value % 3600000L);
        // The condition holds only for value <= 0, which yields 0; e.g. 5,400,000 gives hours 1
        // and returns 7,200,000, while 1,800,000 rounds up to 3,600,000.
        return hours < 1 && (minutes <= 0 || hours != 0)?hours * 60000:(hours + 1) * 3600000;
    }

    @Override
    public long unitValue(long value) {
        int hours = (int)(value / 3600000L);
        int minutes = (int)(value % 3600000L);
        return hours < 1 && (minutes <= 0 || hours != 0)?60000L:3600000L;
    }

    @Override
    public String formatUnit(long value) {
        int hours = (int)(value / 3600000L);
        int minutes = (int)(value % 3600000L);
        return hours < 1 && (minutes <= 0 || hours != 0)? UsageUtils.minuteUnit:UsageUtils.hourUnit;
    }
}
