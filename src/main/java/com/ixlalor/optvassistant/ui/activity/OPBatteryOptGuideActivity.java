/*
 * Shows a bundled HTML battery-optimization guide in a restricted WebView, plus a button that
 * opens the system battery usage screen and falls back to the general settings screen when that
 * cannot be started. onCreate configures the WebView fully before loading the page, so the
 * settings apply to it.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.tv.util.TvLog;

public class OPBatteryOptGuideActivity extends BaseBarActivity {
    private OPButton openSettingsButton;
    private WebView webView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.oneplus_activity_opbattery_opt_guide);
        Toolbar actionBar = findViewById(R.id.action_bar);
        this.setToolbar(actionBar);
        this.webView = findViewById(R.id.battery_guide_wb);
        this.openSettingsButton = findViewById(R.id.btn_setting);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Consuming every long press suppresses text selection and the context menu in the guide.
        this.webView.setOnLongClickListener(view -> true);

        // This switch is static and applies to every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);
        webSettings.setAllowContentAccess(false);
        int appFlags = this.getApplicationInfo().flags;
        // With a client set, the default shouldOverrideUrlLoading returns false, so links load
        // inside this WebView rather than in another app.
        this.webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        this.openSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If no activity handles the battery usage action, startActivity throws and the
                // general settings screen is opened instead.
                Intent intent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");

                try {
                    OPBatteryOptGuideActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    TvLog.logDebug("OPBatteryOptGuideActivity", "ERROR START BATTERY ACTIVITY: " + e);
                    intent = new Intent("android.settings.SETTINGS");
                    OPBatteryOptGuideActivity.this.startActivity(intent);
                }

            }
        });
        this.setTitleRes(R.string.oneplus_membership_battery_optimization_setting);
        this.webView.loadUrl("file:///android_asset/battery_setting_guide.htm");
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
