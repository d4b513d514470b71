/*
 * View contract for TV configuration screens: show an empty state or an app list, handle a retry,
 * and react to clickable text.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.ClickableText;
import com.ixlalor.optvassistant.vod.model.bean.response.TVConfigBean;

import java.util.List;

public interface TvConfigView {
    void showEmpty();

    void showAppList(List<TVConfigBean.App> apps);

    void onRetry();

    void onClickableText(ClickableText text);
}
