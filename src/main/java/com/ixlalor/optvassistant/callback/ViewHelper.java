/*
 * Static helpers that take a TvConfigView. All four bodies are empty, so each call returns at once
 * and leaves the view and its arguments untouched.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.ClickableText;

import java.util.List;

public final class ViewHelper {
    public static void bindView(TvConfigView view) {
        // do nothing
    }

    public static void bindAppList(TvConfigView view, List apps) {
        // do nothing
    }

    public static void refreshView(TvConfigView view) {
        // do nothing
    }

    public static void bindClickableText(TvConfigView view, ClickableText text) {
        // do nothing
    }
}
