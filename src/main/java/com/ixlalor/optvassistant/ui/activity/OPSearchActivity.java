/*
 * Hosts a search text field that is seeded from the launching intent and watched by a shared
 * TextChangeWatcher, and the screen closes when KeyboardPopup reports a keyboard height of zero.
 * handleIntent runs from both onCreate and onNewIntent, so a relaunch re-seeds the field and
 * re-reads the manual flag. In manual mode the IME action is turned off and delete key presses go
 * to the presenter. Otherwise the editor action calls refresh and empties the field, and closing
 * by keyboard hide or back calls startCasting. onCreate must set the field and presenter before
 * handleIntent uses them.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.callback.RefreshListener;
import com.ixlalor.optvassistant.popup.KeyboardListener;
import com.ixlalor.optvassistant.popup.KeyboardPopup;
import com.ixlalor.optvassistant.ui.presenter.DevicePagePresenter;
import com.ixlalor.optvassistant.utils.InputMethodUtils;
import com.ixlalor.optvassistant.widget.SearchEditText;
import com.ixlalor.tv.call.api.transport.TextChangeWatcher;
import com.ixlalor.tv.util.TvLog;

public class OPSearchActivity extends Activity implements RefreshListener, KeyboardListener {

    private static final String TAG = OPSearchActivity.class.getSimpleName();
    private SearchEditText searchEditText;
    private KeyboardPopup deviceHelper;
    private View contentView;
    /**
     * Set from the extra_manual flag on each handleIntent call. When true, delete keys are
     * forwarded and the editor action only hides the keyboard; when false, the editor action
     * refreshes and closing the screen starts casting.
     */
    private boolean manualInput;
    /**
     * Holds the layout's own IME options, so a later non-manual intent can restore them after
     * manual mode replaced them with IME_ACTION_NONE.
     */
    private int defaultImeOptions;
    private DevicePagePresenter presenter;
    /**
     * This watcher is detached around every programmatic setText, so seeding or clearing the field
     * is not passed to it as an edit, and is then attached again.
     */
    private TextWatcher textWatcher = new TextChangeWatcher();

    /**
     * Handle the incoming intent
     */
    private void handleIntent(Intent intent) {
        // With a null intent, the field text and the manual mode stay as they were.
        if (intent == null || null == searchEditText) {
            return;
        }
        // Removing the watcher before setText keeps the seeded text from reaching
        // TextChangeWatcher; it is added back only after the caret is placed.
        searchEditText.removeTextChangedListener(textWatcher);
        String text = intent.getStringExtra("extra_text");
        manualInput = intent.getBooleanExtra("extra_manual", false);
        if (null != text) {
            searchEditText.setText(text);
            // Puts the caret after the seeded text, e.g. "abc" gives selection 3, so typing
            // continues at the end.
            searchEditText.setSelection(text.length());
        }
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(textWatcher);
        // The delete listener is set each time manual mode is entered and is not removed in the
        // else branch, which is why the callback rechecks manualInput before forwarding.
        if (manualInput) {
            searchEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
            searchEditText.setWatchDeleteEvent(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    TvLog.logDebug(TAG, "onKey:" + event);
                    if (manualInput && keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        presenter.setMode(KeyEvent.KEYCODE_DEL);
                    }
                    // Returning false lets the field still handle the key and delete the character
                    // itself.
                    return false;
                }
            });
        } else {
            searchEditText.setImeOptions(defaultImeOptions);
        }
    }

    public static void start(Context context, String text) {
        // Opens the screen in non-manual mode.
        startWithText(context, text, false);
    }

    public static void startWithText(Context context, String text, boolean manual) {
        Intent intent = new Intent(context, OPSearchActivity.class);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_manual", manual);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it; both extras are read back
        // in handleIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onHeightChanged(int height, int displayHeight) {
        TvLog.logDebug("", "onKeyboardHeightChanged:" + height);
        // Reports that arrive before the field exists are ignored, and any non-zero height is only
        // logged.
        if (searchEditText != null) {
            // 0  软键盘隐藏
            if (height == 0) {
                // Fades the field out over 80 ms while the screen closes.
                searchEditText.animate().alpha(0).setDuration(80).start();
                if (!manualInput) {
                    presenter.startCasting();
                }
                finish();
            }
        }
    }

    @Override
    public void onSearchClosed() {
        finish();
    }

    @Override
    public void finish() {
        // All close paths pass through here (keyboard hide, onSearchClosed, and back through the
        // default onBackPressed), so each one gets the push-down exit animation.
        super.finish();
        overridePendingTransition(0, R.anim.nomad_activity_push_down);
    }

    @Override
    public void onBackPressed() {
        // Back in non-manual mode starts casting, as a keyboard hide does.
        if (!manualInput) {
            presenter.startCasting();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nomad_activity_search_v3);
        searchEditText = (SearchEditText) findViewById(R.id.id_search_edit);
        // Captured before handleIntent can overwrite it with IME_ACTION_NONE.
        defaultImeOptions = searchEditText.getImeOptions();
        contentView = findViewById(android.R.id.content);
        deviceHelper = new KeyboardPopup(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true below consumes every editor action, so the keyboard's default
                // action handling never runs.
                if (manualInput) {
                    InputMethodUtils.hideKeyboard(OPSearchActivity.this, searchEditText);
                } else {
                    // An empty field sends nothing. Otherwise refresh is called and the field is
                    // cleared with the watcher detached, so the clear is not reported as typed
                    // text.
                    if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                        presenter.refresh();
                        searchEditText.removeTextChangedListener(textWatcher);
                        searchEditText.setText("");//清空
                        searchEditText.addTextChangedListener(textWatcher);
                    }
                }
                return true;
            }
        });

        // The presenter must exist before handleIntent, because the delete-key callback and the
        // close paths call it.
        presenter = new DevicePagePresenter();
        presenter.attachView(this);

        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchEditText.removeTextChangedListener(textWatcher);
        presenter.detachView();
        deviceHelper.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TvLog.logDebug("", "onPause");
        // Detaches this activity from the KeyboardPopup while paused; onResume attaches it again.
        deviceHelper.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TvLog.logDebug("", "onResume");
        deviceHelper.setListener(this);
    }


    /**
     * 触摸输入法外的区域,收起输入法
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TvLog.logDebug(TAG, "onTouchEvent:" + event.getActionMasked());
        // Any touch-down that reaches the activity, meaning no view consumed it, hides the
        // keyboard and is consumed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            InputMethodUtils.hideKeyboard(this, searchEditText);
            return true;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        TvLog.logDebug("", "onWindowFocusChanged:" + hasFocus + " hasFocus:" + searchEditText.hasFocus() + " getVisibility:" + searchEditText.getVisibility());
        // The keyboard is shown only when the window regains focus while the field holds focus and
        // is visible.
        if (hasFocus && searchEditText.hasFocus() && searchEditText.getVisibility() == View.VISIBLE) {
            //窗体获取焦点的时候显示键盘
            InputMethodUtils.showKeyboard(this, searchEditText);
        }
    }


}
