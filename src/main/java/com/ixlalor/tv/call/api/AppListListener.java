/*
 * Receives a list of AppInfo entries in one callback.
 */
package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.AppInfo;

import java.util.List;

public interface AppListListener extends EventListener {
    void onAppList(List<AppInfo> appList);
}
