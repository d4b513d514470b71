/*
 * Callback that is handed a UsageStats object.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.tv.call.api.bean.UsageStats;

public interface UsageStatsListener {
    void onUsageStats(UsageStats usageStats);
}
