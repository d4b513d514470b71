/*
 * Shows one of the bundled HTML pages (open source notice, user agreement or privacy policy) in a
 * WebView, chosen by the view id passed as the "click_about" extra. File and content access are
 * switched off on the WebView, long presses are swallowed, and a progress bar tracks page loading.
 * A few exact link addresses inside the pages are caught and turned into intents: reopening this
 * screen on the privacy page, opening an external viewer, or composing an email. Every other link
 * loads inside the WebView.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.tv.util.TvLog;

public class OPCopyrightActivity extends BaseBarActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_copyright);
        Toolbar titleToolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(titleToolbar);

        Intent configIntent = getIntent();
        Bundle configBundle = configIntent.getExtras();
        progressBar = findViewById(R.id.progress);
        // Without extras the screen keeps only its toolbar; the WebView is left unconfigured and
        // nothing loads.
        if(configBundle == null){
            return;
        }
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);//设置显示缩放按钮

        // Consuming the long click keeps the WebView from starting text selection or showing its
        // context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {//设置长点击监听
            @Override
            public boolean onLongClick(View view) {
                return true;//禁止响应长点击事件
            }
        });

        // security check
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(false);
        // This setter is static, so it turns off remote debugging for every WebView in the app
        // process.
        WebView.setWebContentsDebuggingEnabled(false);
        int flag = this.getApplicationInfo().flags;

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // Each check compares the full URL string, so an added query or fragment falls through to
        // default handling. Returning true stops the WebView from navigating itself.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                TvLog.logDebug("OPCopyrightActivity","shouldOverrideUrlLoading: " + request.getUrl());
                if(request.getUrl().toString().equals("jump:privacy_native@vendor.example")){
                    TvLog.logDebug("OPCopyrightActivity","shouldOverrideUrlLoading jump");
                    // A fresh instance of this activity with privacy_item hits the privacy case of
                    // the switch below, so the privacy page opens on top of the current one.
                    Intent intent = new Intent(OPCopyrightActivity.this, OPCopyrightActivity.class);
                    intent.putExtra("click_about", R.id.privacy_item);
                    OPCopyrightActivity.this.startActivity(intent);
                    return true;
                }else if(request.getUrl().toString().equals("jump:privacy@vendor.example")){
                    Uri uri = Uri.parse("https://www.vendor.example/legal/privacy-policy");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    OPCopyrightActivity.this.startActivity(intent);
                    return true;
                }else if(request.getUrl().toString().equals("https://feedback-form.truste.com/watchdog/request")){
                    // This form address is handed to an external app through ACTION_VIEW instead
                    // of loading in this WebView.
                    Uri uri = Uri.parse(request.getUrl().toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    OPCopyrightActivity.this.startActivity(intent);
                    return true;
                }else if(request.getUrl().toString().equals("mailto:privacy@vendor.example")){
                    TvLog.logDebug("OPCopyrightActivity","shouldOverrideUrlLoading jump");
                    // ACTION_SENDTO with a mailto URI is handled only by email apps, with the
                    // address already filled in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:privacy@vendor.example"));
                    OPCopyrightActivity.this.startActivity(intent);
                    return true;
                }else if(request.getUrl().toString().equals("mailto:legal.india@vendor.example")){
                    TvLog.logDebug("OPCopyrightActivity","shouldOverrideUrlLoading jump");
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:legal.india@vendor.example"));
                    OPCopyrightActivity.this.startActivity(intent);
                    return true;
                }
                // The default returns false, so the WebView loads the link in place.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // At 100 the bar is hidden. Any lower value makes it visible again, so a new
                // navigation after a finished load shows progress once more.
                if(progress == 100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    if(progressBar.getVisibility() == View.GONE){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
                super.onProgressChanged(webView, progress);
            }
        });

        // getInt returns 0 when the key is absent, which matches none of the ids and lands in the
        // default case.
        int aboutId = configBundle.getInt("click_about");
        switch(aboutId){
            // Several buttons on different screens share a page; each case sets the title before
            // loading its asset.
            case R.id.open_source_notice_item: case R.id.btn_open_source_license:
                setTitleRes(R.string.about_notice_title);
                webView.loadUrl("file:///android_asset/open_source_notice.html");
                break;
            case R.id.copyright_item: case R.id.refer: case R.id.about_user_agreement:
                setTitleRes(R.string.copyright_detail_title);
                webView.loadUrl("file:///android_asset/user_agreement_en.htm");
                break;
            case R.id.privacy_item: case R.id.btn_privacy: case R.id.about_privacy:
                setTitleRes(R.string.privacy_detail_title);
                webView.loadUrl("file:///android_asset/user_privacy_en.htm");
                break;
            // An unknown id gets a title but no page, leaving the WebView blank.
            default:
                setTitleRes(R.string.copyright_detail_title);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
