/*
 * Hosts the blacklist dialog in its own activity and finishes as soon as the user dismisses it,
 * either through the dialog button or by cancelling. The dialog is kept in a static field shared
 * with OPFindDeviceFragment, so a new one is built only when none is already showing there.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.ixlalor.optvassistant.ui.fragment.OPFindDeviceFragment;
import com.ixlalor.optvassistant.utils.DialogUtils;

/**
 * OPBlackListDialogActivity to show the blackListDialog
 */
public class OPBlackListDialogActivity extends Activity {

    public void showBlackListDialog() {
        Log.d("OPBlackListDialogActivity", "showBlackListDialog...");
        // When a dialog is already showing, nothing new is created and this activity stays open
        // until that dialog is handled elsewhere.
        if (OPFindDeviceFragment.alertDialog == null || !OPFindDeviceFragment.alertDialog.isShowing()) {
            OPFindDeviceFragment.alertDialog = DialogUtils.createTitledMessageDialog(this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OPBlackListDialogActivity.this.finish();
                        }
                    });
            OPFindDeviceFragment.alertDialog.show();
            // Cancelling, for example with Back, bypasses the click listener, so this listener
            // also finishes the activity.
            OPFindDeviceFragment.alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    OPBlackListDialogActivity.this.finish();
                }
            });
        }
        Log.d("showBlackListDialog", "showBlackListDialog: ");
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBlackListDialog();
    }
}
