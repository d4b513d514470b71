package com.ixlalor.accountsdk.module.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.auth.webview.WebAuthActivity;
import app.login.handler.LoginBridgeHandler;
import app.login.view.LoginView;

import com.ixlalor.accountsdk.utils.OPUtils;

/**
 * The account web page (login or settings) in a WebView with the JSBridge of LoginBridgeHandler.
 */
public class LoginCommonActivity extends WebAuthActivity<LoginBridgeHandler> implements LoginView {
    public static final Launcher launcher = new Launcher();

    public String url;
    public String params;

    public View _$_findCachedViewById(int id) {
        return findViewById(id);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public static final class Launcher {
        /**
         * Opens url (with params appended as its query) in a new LoginCommonActivity.
         */
        public void start(Context context, String url, String params) {
            Intent intent = new Intent(context, LoginCommonActivity.class);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_params", params);
            if (!OPUtils.isActivity(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
