// Stand-in for the maker's UI library compat activity, written from its callers in src/main/java:
// a FragmentActivity whose support action bar is the library Toolbar set as the platform action bar.
package com.ixlalor.lib.app.appcompat;

import android.app.ActionBar;

import androidx.fragment.app.FragmentActivity;

import com.ixlalor.lib.widget.actionbar.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
