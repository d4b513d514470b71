/*
 * Confirmation screen opened after a feedback report succeeds; its toolbar carries the feedback
 * title, and the done button just closes it.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;

public class OPFeedbackSuccessActivity extends BaseBarActivity {

    private Toolbar toolbar;
    private Button doneButton;

    /**
     * finish() is all it does. The feedback screen already finished itself before opening this
     * one, so closing leads back past it.
     */
    private void onDoneClick(View view){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_success);

        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        setTitleRes(R.string.feedback_title);
        doneButton = findViewById(R.id.feedback_done_button);

        doneButton.setOnClickListener((view)->{
            onDoneClick(view);
        });
    }
}
