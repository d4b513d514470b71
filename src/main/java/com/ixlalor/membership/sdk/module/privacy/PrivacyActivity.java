/*
 * Shows a web page whose URL arrives in the "privacy_url" extra, inside an OPAuthWebView that is
 * built in code and added to the web_container view. The activity is the web view's page callback:
 * page errors reveal the no-network layout, progress past 80 with a live connection hides it, and
 * page titles go to the toolbar. The refresh button reloads the stored URL. The back key and the
 * toolbar's up arrow both let the web view handle the press before the activity closes. Callers
 * open it through start, which sets the extra.
 */
package com.ixlalor.membership.sdk.module.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixlalor.lib.app.appcompat.AppCompatActivity;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.membership.sdk.utils.IntentHelper;
import com.ixlalor.membership.sdk.utils.NetWorkUtils;
import com.ixlalor.membership.sdk.utils.StatusBarUtils;
import com.ixlalor.membership.sdk.view.OPAuthWebView;

public class PrivacyActivity extends AppCompatActivity implements OPAuthWebView.onPageCallback {
    private ViewGroup noNetworkLayout;
    Context context;
    private Toolbar toolbar;
    OPAuthWebView webView;

    private ViewGroup refreshButton;

    String privacyUrl;

    @Override
    public void onBackPressed() {
        // The web view gets the first chance to handle back; the activity finishes only when it
        // returns false.
        if (!webView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_membership_privacy);
        noNetworkLayout = findViewById(R.id.no_network_layout);
        refreshButton = findViewById(R.id.action_no_connection_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the URL kept from the launching intent, not the web view's current page;
                // with no connection it only shows a toast.
                if (NetWorkUtils.isNetworkConnected(context)) {
                    webView.loadUrl(privacyUrl);
                } else {
                    Toast.makeText(context, R.string.tip_net_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });
        ViewGroup webContainer = findViewById(R.id.web_container);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarUtils.applyStatusBarStyle(this);

        if (getSupportActionBar() != null) {
            // The title starts empty; showTitle later fills it from the loaded page.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_membership_back);
        }


        webView = new OPAuthWebView(this);
        webView.setCallback(this);

        // Read the page URL passed by the caller
        Intent intent = getIntent();
        if (intent != null) {
            // privacyUrl stays null when the intent or the extra is missing.
            privacyUrl = getIntent().getStringExtra("privacy_url");
        }

        webView.loadUrl(privacyUrl);
        webContainer.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sends the up arrow through the same back handling, so it steps back in web history
            // before leaving the screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public static void start(Context context, String url){
        Intent i = new Intent(context, PrivacyActivity.class);
        i.putExtra("privacy_url", url);
        if(!IntentHelper.isActivityContext(context)) {
            // this context may not be an activity class. so add FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    public void onProgressChange(int progress) {
        // Hides the error layout once the page is past 80 percent and the device is online; at 80
        // or below, an error view already shown stays visible.
        if (progress > 80 && NetWorkUtils.isNetworkConnected(this)) {
            noNetworkLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowError() {
        if (noNetworkLayout != null) {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTitle(String title) {
        if(toolbar != null){
            toolbar.setTitle(title);
        }
    }
}
