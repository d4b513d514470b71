/*
 * Names the permissions to request and receives each request's outcome.
 */
package com.ixlalor.membership.sdk.host;

public interface HostCallback {
    void onBind();

    void onUnbind();

    void onDestroy2();

    String[] getRequiredPermissions();
}
