/*
 * Progress dialog that the user can cancel once it has been created.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.os.Bundle;

import com.ixlalor.lib.app.OPProgressDialog;

public class CancelableProgressDialog extends OPProgressDialog {


    public CancelableProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so this value wins over any cancelable setting made during
        // base creation.
        setCancelable(true);
    }
}
