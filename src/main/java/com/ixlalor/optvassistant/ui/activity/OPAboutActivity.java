/*
 * Customizes the library About screen. It picks a light or dark theme from night mode, relabels
 * the two buttons and the tip text, and shows a version string. The privacy and terms entries both
 * go to OPCopyrightActivity, with an extra naming which button was pressed.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixlalor.lib.app.AboutActivity;
import com.ixlalor.lib.util.PackageUtils;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.utils.WifiApHelper;

public class OPAboutActivity extends AboutActivity {

    @Override
    public boolean enableButton1() {
        return true;
    }

    @Override
    public Intent createPrivacyIntent() {
        // Both intents open OPCopyrightActivity and differ only in the click_about extra, which
        // carries a button resource id.
        Intent intent = new Intent(this, OPCopyrightActivity.class);
        intent.putExtra("click_about", R.id.btn_privacy);
        return intent;
    }

    @Override
    public Intent createTermserviceIntent() {
        Intent intent = new Intent(this, OPCopyrightActivity.class);
        intent.putExtra("click_about", R.id.btn_open_source_license);
        return intent;
    }

    @Override
    public void gotoPrivacy(View v) {

        // If the target activity is missing, the error is logged instead of crashing the screen; a
        // null intent from createPrivacyIntent is skipped.
        try{
            Intent privacy = createPrivacyIntent();
            if(privacy != null){
                startActivity(privacy);
            }
        }catch(ActivityNotFoundException e){
            Log.e("AboutActivity", e + "  " );
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and navigation bar color are set before super.onCreate, because Android
        // applies a theme only to views created after setTheme.
        if (WifiApHelper.isNightMode(this)) {
            setTheme(R.style.oneplus_contorl_theme_dark);
            this.getWindow().setNavigationBarColor(getColor(R.color.oneplus_contorl_bg_color_dark));
        }else {
            setTheme(R.style.oneplus_contorl_theme_light);
            this.getWindow().setNavigationBarColor(getColor(R.color.oneplus_contorl_bg_color_light));
        }

        super.onCreate(savedInstanceState);
        // These lookups depend on the layout the base class sets up during super.onCreate, so they
        // must stay after that call.
        TextView text = (TextView) findViewById(R.id.info_tips);
        text.setText(R.string.oneplus_assistant_about_tv_control_tips);
        //warranty_btn
        OPButton btnTip = (OPButton) findViewById(android.R.id.button1);
        btnTip.setText(R.string.oneplus_contorl_my_warranty);

        OPButton btnSec = (OPButton) findViewById(android.R.id.button2);
        btnSec.setText(R.string.oneplus_contorl_eula);

        TextView versionTextView = (TextView) findViewById(R.id.tv_version);
        String versionName = PackageUtils.getVersionName(this);
        String version = null;
        // Reads the integer meta-data value versionDate. If the key is missing, getInt yields 0.
        // If the meta-data itself is absent, the call throws; the Throwable catch handles that and
        // leaves version null.
        try {
            version = String.valueOf(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("versionDate"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String versionString = versionName;
        // For example, versionName 2.1 with versionDate 5 gives 2.1.5, and a missing key gives
        // 2.1.0. When version is null, only versionName is shown.
        if (!TextUtils.isEmpty(version)) {
            versionString =  versionName + "." + version;
        }
        versionTextView.setText(versionString);

    }
}
