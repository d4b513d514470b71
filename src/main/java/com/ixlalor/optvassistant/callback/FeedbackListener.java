package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.vod.model.bean.response.FeedbackCategory;
import com.ixlalor.tv.call.api.bean.FeedbackInfo;

import java.util.List;

/**
 * Feedback flow callbacks. onLogReady receives the TV log as a string.
 */
public interface FeedbackListener {

	void showCategories(List<FeedbackCategory> clist);

	void onLogObtained();

	void onReportSuccess();

	void onLogReady(String logs);

	void showFeedbackInfo(FeedbackInfo feedbackInfo);


	void onReportFailed();
}
