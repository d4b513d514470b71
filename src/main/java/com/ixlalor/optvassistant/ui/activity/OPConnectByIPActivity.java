/*
 * Checks that the typed text is an IPv4 address and passes it to ConnectByIpPresenter, which
 * reports the outcome back through the StateListener callbacks implemented here. A click on the
 * connect button either shows an inline message in errorText or starts the connection, and editing
 * the field hides that message again. On reconnect the screen opens OPChangeDeviceActivity after a
 * short delay, while failure and refusal show a message and stop the button's loading state. The
 * presenter is attached in onCreate, then detached and dropped in onDestroy.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.TextView;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.callback.StateListener;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.ui.presenter.ConnectByIpPresenter;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.widget.ClearableEditText;
import com.ixlalor.optvassistant.widget.LoadingButton;
import com.ixlalor.tv.util.TvLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OPConnectByIPActivity extends BaseBarActivity implements StateListener {
    private Toolbar toolbar;
    private LoadingButton connectButton;
    private TextView errorText;
    private ClearableEditText ipInput;
    private ConnectByIpPresenter connectPresenter;

    /**
     * Empty input returns early, so only format errors and real connect attempts reach the
     * analytics trace at the end. ipInput.setError(null) clears any field-level error, so the
     * message appears only in errorText.
     */
    private void onClick(View view){
        if(view.getId() == R.id.connectButton){
            if(TextUtils.isEmpty(ipInput.getText())){
                ipInput.setError(null);
                errorText.setText(R.string.ip_cannot_empty);
                errorText.setVisibility(View.VISIBLE);
                return;
            }else{
                Pattern p = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b"); //正则表达式
                Matcher m = p.matcher(ipInput.getText()); //正则匹配
                if(!m.matches()){
                    ipInput.setError(null);
                    errorText.setText(R.string.ip_format_error);
                    errorText.setVisibility(View.VISIBLE);
                }else{
                    connectPresenter.connectByIp(ipInput.getText().toString());
                }
            }
            ConnectAnalytics.traceIpConnectStatus();
        }
    }

    @Override
    public void onReconnected() {
        ToastUtils.showToastThrottled(getString(R.string.connect_success));
        // The Handler binds to the looper of the thread delivering this callback, and the activity
        // start runs on it 100 ms later, after the toast has been requested.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(OPConnectByIPActivity.this, OPChangeDeviceActivity.class);
                OPConnectByIPActivity.this.startActivity(intent);
            }
        }, 100);
    }

    @Override
    public void onConnectFailed() {
        ToastUtils.showToastThrottled(getString(R.string.connect_fail));
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(R.string.ip_format_error);
        connectButton.stopLoading();
    }

    @Override
    public void onConnectStopped() {
        connectButton.startLoading();
    }

    @Override
    public void onConnectRefused(int errorCode) {
        TvLog.logDebug("OPConnectByIP", "onConnectRefuse");
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(getString(R.string.connect_fail));
        connectButton.stopLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_connect_by_ip);
        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleText(getString(R.string.ip_connect));

        connectButton = findViewById(R.id.connectButton);
        // onClick is private, so this lambda is the only route from the button into it.
        connectButton.setOnClickListener((view)->{onClick(view);});
        errorText = findViewById(R.id.error_text);
        ipInput = findViewById(R.id.ip_input);
        // The numeric input type brings up a number keypad, and the key listener then accepts only
        // digits and dots, the only characters the regex can match.
        ipInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        ipInput.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        ipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides a visible message, so it never stays beside text it no longer
                // describes.
                if(errorText.getVisibility() == View.VISIBLE){
                    errorText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The activity is passed both to the constructor and through attachView. onDestroy undoes
        // the attach and nulls the field, and the null check there keeps a repeated call harmless.
        connectPresenter = new ConnectByIpPresenter(this);
        connectPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(connectPresenter != null){
            connectPresenter.detachView();
            connectPresenter = null;
        }
    }
}
