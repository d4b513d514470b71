/*
 * Receives one FeedbackInfo per call; failures use EventListener's defaults.
 */
package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.FeedbackInfo;

public interface FeedbackListener extends EventListener {
    void onFeedback(FeedbackInfo feedBack);
}
