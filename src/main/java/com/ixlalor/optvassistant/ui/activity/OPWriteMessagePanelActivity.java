/*
 * Lets the user compose a message for one device and send it as text, or as text plus one picked
 * image or video, with an optional colour effect. The target device and the return mode come from
 * the launching intent; the text watcher, the media picker result and clearMedia keep the shared
 * fields (text, media path, message type, duration) and the send button's enabled state in step.
 * sendMessage hands those fields to MessageSendPresenter, which reports back through onSendSuccess
 * or onSendFailed. On success the sent message either goes back to the caller as a result or is
 * stored locally before the message board screen opens.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.bean.MessageEffectModel;
import com.ixlalor.optvassistant.bean.OPAccountInfo2;
import com.ixlalor.optvassistant.callback.ErrorListener;
import com.ixlalor.optvassistant.network.api.DeviceStatusLabels;
import com.ixlalor.optvassistant.databases.room.MessageBoardDatabase;
import com.ixlalor.optvassistant.databases.room.model.OPMessage;
import com.ixlalor.optvassistant.imageselector.ImagePicker;
import com.ixlalor.optvassistant.ui.fragment.MessageEffectPanelFragment;
import com.ixlalor.optvassistant.ui.presenter.MessageSendPresenter;
import com.ixlalor.optvassistant.utils.AccountUtils;
import com.ixlalor.optvassistant.utils.AppExecutors;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.TimeFormatUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.widget.LoadingButton;
import com.ixlalor.optvassistant.widget.RoundedCornersTransformation;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OPWriteMessagePanelActivity extends BaseBarActivity implements ErrorListener, AccountUtils.AccountInfoListener {
    private static final String TAG = "OPWriteMessagePanelActivity";
    /**
     * Null means no media is attached; clearMedia resets it to null, and the text watcher checks
     * it to decide whether empty text still allows sending.
     */
    private String mediaPath = null;
    /**
     * Stays null until the first text edit; afterTextChanged then keeps it equal to the input's
     * full text.
     */
    private String messageText = null;
    // 1 = picture, 2 = video
    private int mediaType = 1;
    // 1 = text, 2 = image, 3 = video
    private int messageType = 1;
    /**
     * Set from the picker's duration extra and scaled by 1000 before display; it is 0 for pictures
     * and after clearMedia.
     */
    private int duration = 0;
    private TextView durationText;
    private ImageView clearButton;
    private EditText messageInput;
    private TextView effectText;
    private ImageView effectIcon;
    private View rootView;
    private Button mediaButton;
    private LoadingButton sendButton;
    private Toolbar actionBar;
    private String deviceId;
    private String deviceName;
    /**
     * Guards against double sends: set when a send starts and cleared only when the presenter
     * reports success or failure.
     */
    private boolean sending = false;
    private ImageView mediaPreview;
    private MessageSendPresenter messageSendPresenter;
    private BottomSheetDialogFragment effectSheet = null;
    private OPAccountInfo2 accountInfo;
    private MessageEffectModel selectedEffect = null;
    /**
     * Taken from the launching intent; when true, onSendSuccess returns the message as a result
     * instead of storing it and opening the board.
     */
    private boolean messageBoard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The order below matters: the views must be looked up before readIntentExtras and
        // setupMessageInput use them, and setupMessageInput needs deviceName for the toolbar
        // subtitle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_write_message_panel);
        actionBar = findViewById(R.id.toolbar);
        actionBar.setTitle(R.string.opmessage_write_message);
        actionBar.setTitleTextColor(getResources().getColor(com.ixlalor.membership.sdk.R.color.oneplus_contorl_text_color_primary_default));
        actionBar.setSubtitleTextColor(getResources().getColor(com.ixlalor.membership.sdk.R.color.oneplus_contorl_text_color_secondary_default));
        actionBar.setNavigationIcon(R.drawable.ic_back);
        setToolbar(actionBar);

        mediaPreview = findViewById(R.id.media_preview);
        durationText = findViewById(R.id.duration_text);
        clearButton = findViewById(R.id.clear_button);
        findViewById(R.id.effect_button).setOnClickListener(this::onClick);
        messageInput = findViewById(R.id.message_edit_text);
        effectText = findViewById(R.id.effect_text);
        effectIcon = findViewById(R.id.effect_icon);
        rootView = findViewById(R.id.root_view);
        mediaButton = findViewById(R.id.btn_media_add);
        mediaButton.setOnClickListener(this::onClick);

        sendButton = findViewById(R.id.send_message_btn);
        sendButton.setOnClickListener(this::onClick);
        clearButton.setOnClickListener(this::onClick);
        messageSendPresenter = new MessageSendPresenter();
        // Attached before any click can reach sendMessage, so presenter callbacks always have a
        // view to report to.
        messageSendPresenter.attachView(this);
        readIntentExtras();
        setupMessageInput();
        // The account listener must be registered before fetchAccount, or the fetched account
        // would never reach onAccountInfoChanged.
        AccountUtils.getInstance().addListener(this);
        EventBus.getDefault().register(this);

        fetchAccount(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations made in onCreate, so no presenter, event or account
        // callback reaches the destroyed activity.
        messageSendPresenter.detachView();
        EventBus.getDefault().unregister(this);
        AccountUtils.getInstance().removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 104 is the one used by checkStoragePermission; only the first result, the write
        // permission, is checked, and on grant the check reruns so the picker opens.
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkStoragePermission();
            } else {
                ToastUtils.showToastResource(R.string.storage_permission_need);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String colorHex = "#F2EEDD";
        // The template id indexes colorIds directly, so each id an effect carries must be a valid
        // index into that array.
        int color = selectedEffect == null ? Color.parseColor(colorHex)
                : getColor(DeviceStatusLabels.DeviceStatusTexts.colorIds[selectedEffect.getTemplateId()]);
        // Every resume applies the selected effect's colour, or this fixed colour when none is selected.
        applyThemeColorDeferred(color);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectEffectChanged(MessageEffectModel model) {
        TvLog.logDebug(TAG, "onSelectEffectChanged");
        selectedEffect = model;
        effectIcon.setImageResource(model.getSmallImgIconId());
        effectText.setText(selectedEffect.getTxtId());
        applyThemeColorDeferred(getColor(DeviceStatusLabels.DeviceStatusTexts.colorIds[model.getTemplateId()]));
    }

    @Override
    public void onSendSuccess(String serialNo) {
        // Presenter callbacks may arrive off the main thread, so all view and activity work is
        // moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastThrottled(getString(R.string.message_send_success));
                // Built from the fields as they are when sending completes; the template id is 0
                // when no effect was chosen, matching the "0" sent by sendMessage.
                OPMessage message = new OPMessage(deviceId, serialNo, messageText,
                        System.currentTimeMillis(),
                        messageType, mediaPath, 1,
                        duration, selectedEffect == null ? 0 : selectedEffect.getTemplateId());
                if (messageBoard) {
                    Intent data = new Intent();
                    data.putExtra("message", message);
                    setResult(RESULT_OK, data);
                } else {
                    // The database insert runs on a single background thread, and the board
                    // activity is started without waiting for it to finish.
                    AppExecutors.getInstance().getSingleThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            MessageBoardDatabase.getInstance(OPWriteMessagePanelActivity.this).getMessageDao().insert(message);
                        }
                    });
                    Intent intent = new Intent(OPWriteMessagePanelActivity.this, OPMessageBoardActivity.class);
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("deviceName", deviceName);
                    OPWriteMessagePanelActivity.this.startActivity(intent);

                }

                finish();
                // Cleared after finish so no second send can start while the activity is closing.
                sending = false;
            }
        });
    }

    @Override
    public void onSendFailed(int code, String reason) {
        // Unlike success, failure keeps the activity open and stops the button spinner so the user
        // can press send again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastThrottled(getString(R.string.message_send_failure));
                TvLog.logError(TAG, "onMessageSendFail: " + code + ", " + reason);
                sendButton.stopLoading();
                sending = false;
            }
        });
    }


    public void logSendReport() {
        TvLog.logDebug(TAG, "onMessageSendReport");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TvLog.logDebug(TAG, "onActivityResult: " + resultCode);

        // Request code 0 is the one passed to ImagePicker in openMediaPicker; only the first
        // selected path is used, since the picker is limited to one item.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ArrayList<String> selectedPhotos = data.getStringArrayListExtra("select_result");

            mediaPath = selectedPhotos.get(0);

            // A video maps to media type 2 and message type 3, anything else to media type 1 and
            // message type 2.
            mediaType = data.getBooleanExtra("isVideo", false) ? 2 : 1;
            messageType = data.getBooleanExtra("isVideo", false) ? 3 : 2;
            duration = data.getIntExtra("duration", 0);
            TvLog.logDebug(TAG, "receive media: " + selectedPhotos.get(0) + "duration: " + duration);

            // The preview is loaded at 100 dp square with 6 dp rounded corners, showing the video
            // thumbnail drawables while loading or on error.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.video_thumbnail)
                    .error(R.drawable.video_thumbnail_error)
                    .transform(new RoundedCornersTransformation(DensityUtils.dpToPx(OPTVAssistApp.getAppContext(), 6.0F)));

            Glide.with(this)
                    .load(mediaPath)
                    .override(DensityUtils.dpToPx(OPTVAssistApp.getAppContext(), 100.0F), DensityUtils.dpToPx(OPTVAssistApp.getAppContext(), 100.0F))
                    .apply(options)
                    .into(mediaPreview);
            mediaPreview.setVisibility(View.VISIBLE);
            mediaButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            // With media attached the text is capped at 20 characters; clearMedia lifts the cap
            // back to 75.
            messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            // Send is enabled even with empty text, because the media alone is enough to send.
            sendButton.setEnabled(true);
            durationText.setVisibility(messageType == 3 ? View.VISIBLE : View.GONE);
            // The duration is multiplied by 1000 before formatting; for example 65 becomes 65000.
            // The text stays hidden unless the media is a video.
            durationText.setText(TimeFormatUtils.formatMinutesSeconds(duration * 1000));
        }
    }

    /**
     * Switches on view ids, so every clickable view wired in onCreate must have its id listed
     * here.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.effect_button:
                showEffectSheet();
                break;
            case R.id.btn_media_add:
                checkStoragePermission();
                break;
            case R.id.send_message_btn:
                TvLog.logDebug(TAG, "send_message_btn clicked");
                sendMessage();
                break;
            case R.id.clear_button:
                clearMedia();
                break;
        }
    }

    private void checkStoragePermission() {
        // Only the write permission is checked here; when it is missing, the dialog's action
        // requests both storage permissions, and the answer arrives in onRequestPermissionsResult
        // under code 104.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            openMediaPicker();
        } else {
            DialogUtils.createResTitledMessageDialog(this, R.string.dialog_negative_btn_title,
                    R.string.storage_require, (dialog, which) ->
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 104)).show();
        }
    }

    private void fetchAccount(boolean bt) {
        // The fetch is skipped when offline or when a request is already in flight; any result
        // reaches this activity only through onAccountInfoChanged.
        if (!NetworkUtil.getInstance().isNetworkConnected(this)) {
            Log.d(TAG, "network is not available");
            return;
        }
        if (AccountUtils.getInstance().isRequesting()) {
            Log.d(TAG, "gettingAccount return");
            return;
        }
        AccountUtils.getInstance().fetchAccountInfo(bt);
    }

    private void applyThemeColorDeferred(final int color) {
        // Posting to the root view's queue runs the change on the UI thread after pending layout
        // work; nothing happens if the root view has not been looked up yet.
        if (rootView != null) {
            rootView.post(() -> applyThemeColor(color));
        }
    }

    private void applyThemeColor(int color) {

        if (rootView != null) {
            // The root background, the status bar and the toolbar all receive the same colour so
            // the screen reads as one block.
            rootView.setBackgroundColor(color);
            getWindow().setStatusBarColor(color);
        }

        if (actionBar != null) {
            actionBar.setBackgroundColor(color);


        }

    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceName");
        deviceId = intent.getStringExtra("deviceId");
        // A missing messageBoard extra defaults to false, which makes onSendSuccess store the
        // message and open the board.
        messageBoard = intent.getBooleanExtra("messageBoard", false);
    }

    private void setupMessageInput() {
        actionBar.setSubtitle(deviceName);
        messageInput.addTextChangedListener(new TextWatcher() {
            // Arms the one-time hint shown when the text grows past 20 characters; it is re-armed
            // whenever the text was empty before an edit or drops back to 20 or fewer.
            boolean showTips = false;
            int length = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                TvLog.logDebug(TAG, "beforeTextChanged:  length: " + s.toString().length());
                if (s.toString().length() == 0) {
                    showTips = true;
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                TvLog.logDebug(TAG, "afterTextChanged:  length: " + editable.toString().length());

                messageText = editable.toString();

                // Any non-empty text enables send; send is disabled only when both the text and
                // the media are empty, and the method returns early then.
                length = messageText.length();
                if (length > 0 && length <= 75) {
                    sendButton.setEnabled(true);
                }
                if (length > 0) {
                    sendButton.setEnabled(true);
                }
                if (length == 0 && mediaPath == null) {
                    sendButton.setEnabled(false);
                    return;
                }
                // Text over 20 characters hides the media button, because media messages allow at
                // most 20. For example, going from 20 to 21 characters hides the button and shows
                // the hint once; 22 shows nothing, and deleting back to 20 re-arms it.
                if (length <= 20) {
                    showTips = true;
                    mediaButton.setVisibility(View.VISIBLE);
                } else {
                    mediaButton.setVisibility(View.GONE);
                    if (showTips) {
                        showTips = false;
                        ToastUtils.showToastThrottled(getString(R.string.message_one_media_support));
                    }
                }
                // Past 75 characters, a simulated delete key press removes one character, which
                // calls this watcher again with the shorter text.
                if (length > 75) {
                    // Remove the character typed beyond the limit
                    KeyEvent ev1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

                    KeyEvent ev2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                    messageInput.onKeyDown(KeyEvent.KEYCODE_DEL, ev1);
                    messageInput.onKeyUp(KeyEvent.KEYCODE_DEL, ev2);
                    ToastUtils.showToastThrottled(getString(R.string.message_exceed_text));

                } else if (length == 20) {
                    if (mediaPreview.getVisibility() == View.VISIBLE)
                        ToastUtils.showToastThrottled(getString(R.string.message_one_media_support));
                }
            }
        });
        // Send starts disabled; only text input or an attached media file enables it.
        sendButton.setEnabled(false);

    }


    private void clearMedia() {
        mediaPreview.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        mediaButton.setVisibility(View.VISIBLE);
        // Restores the plain-text state: a 75-character cap, message type 1 (text), media type 1
        // and no duration. Send stays enabled only if text remains.
        messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(75)});
        messageType = 1;
        mediaPath = null;
        mediaType = 1;
        duration = 0;
        if (messageText == null || messageText.length() == 0)
            sendButton.setEnabled(false);
        durationText.setVisibility(View.GONE);
    }

    private void sendMessage() {
        // A second tap while a send is in flight is ignored; sending is cleared again only in
        // onSendSuccess or onSendFailed.
        if (sending) {
            return;
        }

        logSendReport();
        sendButton.startLoading();
        sending = true;
        // Falls back to this literal name when the account info has not arrived yet through
        // onAccountInfoChanged.
        String nickname = "nickname";
        if (accountInfo != null)
            nickname = accountInfo.getUserName();
        // Message type 1 goes through sendText without media; types 2 and 3 go through sendImage
        // along with the media path, media type and duration.
        if (messageType == 1) {
            messageSendPresenter.sendText(deviceId, selectedEffect != null ? String.valueOf(selectedEffect.getTemplateId()) : "0", messageText, nickname);
        } else {
            messageSendPresenter.sendImage(mediaType, "messageBoard", mediaPath, deviceId, selectedEffect == null ? "0" : String.valueOf(selectedEffect.getTemplateId()), messageType, messageText, nickname, duration);
        }
    }

    private void showEffectSheet() {
        // An open sheet is dismissed first, then the same fragment instance is shown again, so
        // only one sheet is ever shown.
        if (effectSheet != null) {
            effectSheet.dismiss();
        }
        if (effectSheet == null) {
            effectSheet = new MessageEffectPanelFragment();
        }
        effectSheet.show(getSupportFragmentManager(), "bottom sheet");
    }

    private void openMediaPicker() {
        // Opens the picker for one item in single mode; the choice returns through
        // onActivityResult under request code 0.
        ImagePicker.getInstance()
                .setMaxCount(1)
                .setSingleMode()
                .setFileType(0)
                .setQueryType(-1)
                .setDefaultList(null)
                .start(this, 0);
    }

    @Override
    public void onAccountInfoChanged(OPAccountInfo2 accountInfo) {
        // Keeps the latest account for sendMessage, which reads only the user name from it.
        this.accountInfo = accountInfo;
    }
}
