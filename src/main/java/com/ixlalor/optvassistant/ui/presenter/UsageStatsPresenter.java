/*
 * Queries usage statistics for the given packages through the dataManager field and forwards each
 * result to the attached view. The latest and long-term loads differ only in which query they call
 * and in their second argument, and a failed query gives the view no callback at all.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.tv.call.api.UsageStatsListener;
import com.ixlalor.tv.call.api.bean.UsageStats;

/**
 * 描述:OPTV UsageStats Presenter.
 *
 * @see UsageStatsListener
 */
public class UsageStatsPresenter extends BasePresenter<com.ixlalor.optvassistant.callback.UsageStatsListener> {

    public UsageStatsPresenter() {
        super();
    }

    /**
     * Loads the latest usageStats
     */
    public void loadUsageStats(String packages, int frequency) {

        // onError is empty, so on failure the view gets neither a result nor an error.
        dataManager.queryUsageStatsLatest(packages, frequency, new com.ixlalor.tv.call.api.UsageStatsListener() {
            @Override
            public void onError(int code) {
            }

            @Override
            public void onUsageStats(UsageStats stats) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onUsageStats(stats);

            }
        });
    }

    /**
     * Loads the long-term usageStats
     */
    public void loadUsageStatsRange(String packages, int iIndex) {
        dataManager.queryUsageStatsLong(packages, iIndex, new com.ixlalor.tv.call.api.UsageStatsListener() {
            @Override
            public void onError(int code) {
            }

            @Override
            public void onUsageStats(UsageStats stats) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onUsageStats(stats);
            }
        });
    }

}
