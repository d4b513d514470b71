package com.ixlalor.optvassistant.callback2;

import com.ixlalor.optvassistant.vod.model.bean.response.FeedbackCategory;
import com.ixlalor.tv.call.api.bean.FeedbackInfo;

import java.util.List;

/**
 * Feedback flow callbacks. onFeedbackError receives the error code as a string.
 */
public interface FeedbackListener {

	void onCategories(List<FeedbackCategory> clist);

	void onFeedbackCancel();

	void onFeedbackDone();

	void onFeedbackError(String errorCode);

	void onFeedbackInfo(FeedbackInfo feedbackInfo);


	void onFeedbackStart();
}
