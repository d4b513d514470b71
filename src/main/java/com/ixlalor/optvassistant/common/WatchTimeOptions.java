/*
 * Two parallel arrays: index i pairs labels[i] with minutes[i], e.g. index 1 gives "60 mins" and
 * 60, index 3 gives "None" and 0.
 */
package com.ixlalor.optvassistant.common;

/**
 * 观看时长选项: 显示文字与对应的分钟数, 0 代表不限时
 */
public final class WatchTimeOptions {
    public static final String labels[] = {"30 mins", "60 mins", "120 mins", "None"};
    public static final int minutes[] = {30, 60, 120, 0};
}
