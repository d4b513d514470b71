/*
 * Receives one UsageStats bean per call; failures use EventListener's defaults.
 */
package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.UsageStats;

public interface UsageStatsListener extends EventListener {
     void onUsageStats(UsageStats usageStats);
}
