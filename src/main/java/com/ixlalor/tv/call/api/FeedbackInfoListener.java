package com.ixlalor.tv.call.api;

/**
 * FeedbackListener under the name the feedback screen uses.
 */
public interface FeedbackInfoListener extends FeedbackListener {
}
