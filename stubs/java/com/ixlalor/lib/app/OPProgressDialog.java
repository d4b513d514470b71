// Stand-in for the maker's UI library progress dialog, written from its callers in src/main/java:
// the library's alert dialog showing its message beside a spinning ProgressBar.
package com.ixlalor.lib.app;

import android.content.Context;
import android.widget.ProgressBar;

public class OPProgressDialog extends OPAlertDialog {
    private final ProgressBar progressBar;

    public OPProgressDialog(Context context) {
        super(context, 0);
        progressBar = new ProgressBar(getContext());
        setView(progressBar);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }
}
