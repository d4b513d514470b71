// Stand-in for the maker's UI library about screen, written from its callers in src/main/java: it
// shows layout lib_about (tips, version, two buttons); button 1 (shown when enableButton1 says so)
// goes to the privacy intent, button 2 to the terms-of-service intent, both made by the subclass.
package com.ixlalor.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixlalor.optvassistant.R;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_about);
        View button1 = findViewById(android.R.id.button1);
        button1.setVisibility(enableButton1() ? View.VISIBLE : View.GONE);
        button1.setOnClickListener(this::gotoPrivacy);
        findViewById(android.R.id.button2).setOnClickListener(v -> {
            Intent intent = createTermserviceIntent();
            if (intent != null) {
                startActivity(intent);
            }
        });
    }

    public boolean enableButton1() {
        return false;
    }

    public Intent createPrivacyIntent() {
        return null;
    }

    public Intent createTermserviceIntent() {
        return null;
    }

    public void gotoPrivacy(View v) {
        Intent intent = createPrivacyIntent();
        if (intent != null) {
            startActivity(intent);
        }
    }
}
