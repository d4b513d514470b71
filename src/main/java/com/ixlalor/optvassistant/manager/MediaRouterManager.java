/*
 * Wraps the platform MediaRouter to find and select one remote-display route whose name equals
 * targetRouteName. startDiscovery registers RouteCallback with active scanning, and every route
 * addition or removal rebuilds the routes list from the router. connect selects the first match,
 * or sets pendingSelect so the next rebuild selects it, and posts a 5000 ms timeout. The callback
 * cancels that timeout and calls onConnected once the target route reports status 6. The
 * no-argument Handler binds to the creating thread's Looper, so the object must be built on a
 * thread that has one.
 */
package com.ixlalor.optvassistant.manager;

import android.content.Context;
import android.media.MediaRouter;
import android.media.MediaRouter.RouteInfo;
import android.os.Handler;

import com.ixlalor.tv.util.TvLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MediaRouterManager {
    private static final String TAG = "OPMediaRouterManager";
    private final String routeType = "Android TV";
    private final boolean enabled = true;
    private MediaRouter mediaRouter;
    private RouteCallback routeCallback;
    private boolean pendingSelect = false;

    private List<RouteInfo> routes = new ArrayList<>();
    private ConnectionListener listener;
    private Handler handler = new Handler();

    /**
     * Runs 5000 ms after connect unless a connected callback or disconnect removes it first;
     * clearing pendingSelect stops a later route rebuild from selecting after the timeout has been
     * reported.
     */
    private Runnable delayConnectTask = new Runnable() {
        @Override
        public void run() {
            TvLog.logDebug(TAG, "mDelayConnect");
            pendingSelect = false;
            if (listener != null) {
                listener.onConnectTimeout();
            }
        }
    };
    /**
     * Compared by exact, case-sensitive name in refreshRoutes, in both route callbacks and in
     * isTargetRouteSelected.
     */
    private String targetRouteName = routeType;
    private RouteInfo selectedRoute;

    /**
     * Starts selectedRoute at the route currently selected for the remote display type, so
     * disconnect and isTargetRouteSelected have a route to check before any connect.
     */
    public MediaRouterManager(Context context, String routeType) {
        mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        // 4: remote display route type
        selectedRoute = mediaRouter.getSelectedRoute(4);
        routeCallback = new RouteCallback();
    }

    /**
     * Calls getStatusCode reflectively; any failure is printed and yields 0, which never equals
     * the connected code 6 checked in the callbacks.
     */
    private int readStatusCode(RouteInfo routeInfo) {
        int status = 0;
        try {
            Method m = RouteInfo.class.getMethod("getStatusCode");
            m.setAccessible(true);
            status = (int) m.invoke(routeInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Same reflective pattern for isSelected; a failure, including a null route, ends in the catch
     * and yields false, so disconnect then leaves the routing unchanged.
     */
    private boolean isRouteSelected(RouteInfo routeInfo) {
        boolean selected = false;

        try {
            Method m = RouteInfo.class.getMethod("isSelected");
            m.setAccessible(true);
            selected = (boolean) m.invoke(routeInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selected;
    }

    class RouteCallback extends MediaRouter.SimpleCallback {

        @Override
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
            TvLog.logDebug(TAG, "onRouteAdded:" + route.getName());
            refreshRoutes();
        }

        @Override
        public void onRouteChanged(MediaRouter router, RouteInfo route) {
            TvLog.logDebug(TAG,
                    "onRouteChanged:" + route.getName() + " info:" + route.getDescription() + " getStatusCode:" + readStatusCode(route)
                            + " isSelected:" + isRouteSelected(route));
            // status code 6: connected
            if (route.getName().equals(targetRouteName)
                    && readStatusCode(route) == 6
                    && isRouteSelected(route)) {
                selectedRoute = route;
                handler.removeCallbacks(delayConnectTask);
                if (listener != null) {
                    listener.onConnected();
                }
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
            TvLog.logDebug(TAG, "onRouteRemoved:" + route.getName());
            refreshRoutes();
        }

        @Override
        public void onRouteSelected(MediaRouter router, int type, RouteInfo route) {
            TvLog.logDebug(TAG, "onRouteSelected:" + route.getName());
            // status code 6: connected
            if (route.getName().equals(targetRouteName)
                    && readStatusCode(route) == 6) {
                selectedRoute = route;
                handler.removeCallbacks(delayConnectTask);
                if (listener != null) {
                    listener.onConnected();
                }
            }
        }
    }

    /**
     * Keeps only routes that support the remote display type and carry the target name; for
     * example, of three routes where one has type bit 4 and the target name, routes ends with that
     * one.
     */
    private void refreshRoutes() {
        int count = mediaRouter.getRouteCount();
        routes.clear();
        for (int i = 0; i < count; i++) {
            RouteInfo route = mediaRouter.getRouteAt(i);
            if (supportsRemoteDisplay(route.getSupportedTypes())) {
                if (targetRouteName.equals(route.getName())) {
                    TvLog.logDebug(TAG, "isSelected:" + isRouteSelected(route) + " getStatusCode:" + readStatusCode(route));
                    routes.add(route);
                }
            }
        }
        // Carries out a connect made before any match existed; pendingSelect is cleared first so
        // later rebuilds don't select again.
        if (pendingSelect && routes.size() > 0) {
            pendingSelect = false;
            selectRoute(routes.get(0));
        }
    }

    private void selectRoute(RouteInfo route) {
        try {
            // Set before the reflective call, so selectedRoute holds this route even when select
            // fails.
            selectedRoute = route;
            Method m = RouteInfo.class.getMethod("select");
            m.setAccessible(true);
            m.invoke(route);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes are only collected from events delivered while registered, so a connect before
     * startDiscovery finds an empty list and waits on pendingSelect.
     */
    public void startDiscovery() {
        mediaRouter.addCallback(4, routeCallback,
                MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    public void stopDiscovery() {
        mediaRouter.removeCallback(routeCallback);
    }

    private boolean supportsRemoteDisplay(int routeTypes) {
        // Bit test for type 4: supported types 5 (binary 101) pass, 3 (binary 011) do not.
        return (routeTypes & 4) != 0;
    }

    /**
     * With one or more matches, the first is selected now. With none, selection waits for
     * refreshRoutes. The timeout is restarted on every call, so repeated calls push it back
     * another 5000 ms.
     */
    public void connect() {
        if (routes.size() >= 1) {
            selectRoute(routes.get(0));
        } else if (routes.size() <= 1) {
            pendingSelect = true;
        }
        handler.removeCallbacks(delayConnectTask);
        handler.postDelayed(delayConnectTask, 5000);
    }

    /**
     * Drops any pending select and timeout, then switches to the default route only when the
     * stored route is both selected and named as the target.
     */
    public void disconnect() {
        pendingSelect = false;
        handler.removeCallbacks(delayConnectTask);
        if (isRouteSelected(selectedRoute) && isTargetRouteSelected()) {
            TvLog.logDebug(TAG, "disConnect");
            selectRoute(mediaRouter.getDefaultRoute());
        }
    }

    /**
     * True when the last stored route has the target name; this says nothing about whether it is
     * connected.
     */
    public boolean isTargetRouteSelected() {
        return selectedRoute != null && selectedRoute.getName().equals(targetRouteName);
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public static interface ConnectionListener {
        void onConnected();

        void onConnectTimeout();
    }
}
