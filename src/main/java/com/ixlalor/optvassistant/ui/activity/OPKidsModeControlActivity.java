/*
 * Drives the kids-mode screen from three inputs: endpoint discovery, MQTT replies and a one-minute
 * refresh timer. onResume starts discovery and the timer. onMqttDiscovery then picks an endpoint,
 * directly or through a picker dialog, and passes its serial number to KidsModeMqttManager.
 * onMqttMessage parses each message with Gson and routes it by topic to handlers that copy device
 * properties into the kidsModeOn, singleWatchTime, watchedTime and totalWatchedTime fields and
 * then redraw the views from them. The click listeners, timeout runnables and reply handlers share
 * the pending flags and the main-thread handler: a request sets its flag and posts its timeout
 * before calling the presenter, and its reply or its timeout clears both.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.lib.widget.button.OPSwitch;
import com.ixlalor.optvassistant.account.KidsModeMqttManager;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.bean.EndpointModel;
import com.ixlalor.optvassistant.bean.Header;
import com.ixlalor.optvassistant.bean.MqttDeneralEventModel;
import com.ixlalor.optvassistant.bean.NetStateChangeEvent;
import com.ixlalor.optvassistant.bean.OPAccountInfo2;
import com.ixlalor.optvassistant.bean.PropertyModel;
import com.ixlalor.optvassistant.callback.EndpointListener;
import com.ixlalor.optvassistant.common.WatchTimeOptions;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.ui.presenter.TvDiscoveryPresenter;
import com.ixlalor.optvassistant.utils.AccountUtils;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.tv.util.TvLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for controlling kids mode on a TV endpoint over MQTT. It finds an endpoint, switches kids
 * mode, sets the single watch time and grants extra watching. A request is sent through presenter
 * and answered later in onMqttMessage. Each request type allows only one outstanding request,
 * guarded by a pending flag plus a timeout runnable.
 */
public class OPKidsModeControlActivity extends BaseBarActivity implements View.OnClickListener,
        AccountUtils.AccountInfoListener, EndpointListener {

    protected Toolbar toolbar;
    private TvDiscoveryPresenter presenter;
    private OPAccountInfo2 accountInfo;
    private View deviceLayout;
    private View contentLayout;
    private View watchingInfoLayout;
    private View timeSettingLayout;
    private View kidsModeToggleLayout;
    private OPSwitch kidsModeSwitch;
    private View noContentLayout;
    private View watchAWhileButton;
    private TextView noContentTitle;
    private TextView tvNameText;
    private TextView singleWatchTimeText;
    private TextView noContentMessage;
    private TextView timeSettingText;
    private TextView watchedTimeText;
    private TextView kidsModeStatusText;
    private TextView watchAWhileLoadingText;
    private OPProgressBar watchProgressBar;
    private OPAlertDialog tvSelectDialog;
    private View noWifiLayout;
    private View extendLayout;
    private OPAlertDialog timeSelectDialog;
    private OPAlertDialog restartTimerDialog;

    /**
     * Index into WatchTimeOptions.labels, kept in step with singleWatchTime by selectTimeIndex; -1
     * means the minutes match no known option. The start value 3 is the index selectTimeIndex
     * gives for 0 minutes.
     */
    private int selectedTimeIndex = 3;
    /**
     * Starts true so the first onResume starts discovery before any NetStateChangeEvent arrives;
     * while false, onClick rejects every tap.
     */
    private boolean wifiConnected = true;
    private OPAlertDialog loadingDialog;
    /**
     * Delay before refreshStateTask shows its toast; a ReportStateResponse removes the task, so
     * the toast appears only if no state reply arrives within this time after a query.
     */
    public final long refreshDelayMs = 8000; // 8 sec
    /**
     * Shared by the three request timeout runnables posted from the click listeners.
     */
    public final long requestTimeoutMs = 8000; // 8 sec


    /**
     * Last device state reported over MQTT; the request paths never change it directly, so
     * timeouts and errors can restore the UI from it.
     */
    private boolean kidsModeOn;
    private int watchedTime;
    private int totalWatchedTime;
    private int singleWatchTime;
    /**
     * Stays false until a ReportState carries connectivity "OK"; while false, refreshKidsModeState
     * shows the no-device view instead of the controls.
     */
    private boolean deviceReachable = false;

    /**
     * Created in onResume and cancelled and set back to null in onPause, so each resume schedules
     * a new timer.
     */
    private RefreshTimer refreshTimer = null;

    /**
     * Created with no Looper argument, so it uses the Looper of the thread that builds the
     * activity (the main thread); every runnable posted here can therefore touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Only warns the user; it is posted alongside each state query and removed when a
     * ReportStateResponse arrives or in onStop.
     */
    private final Runnable refreshStateTask = new Runnable() {
        @Override
        public void run() {
            ToastUtils.showToastThrottled(getString(2131820546));
        }
    };
    /**
     * Runs when no kids-mode reply arrives in time: it puts the status text back to the last
     * confirmed state and clears the pending flag so the user can try again.
     */
    private final Runnable kidsModeTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ToastUtils.showToastThrottled(getString(2131820545));
            // change value back
            kidsModeStatusText.setText(kidsModeOn ? 2131820780 : 2131820779);
            kidsModeRequestPending = false;
        }
    };
    /**
     * Watch time captured when the time dialog opens, used to restore the display after a timeout
     * or an error reply.
     */
    private int pendingTime;
    /**
     * Restores both the shown time and singleWatchTime to the value from before the dialog, then
     * allows a new time request.
     */
    private final Runnable watchTimeTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ToastUtils.showToastThrottled(getString(2131820545));
            // change value back
            showSelectedTime(pendingTime);
            singleWatchTime = pendingTime;
            watchTimeRequestPending = false;
        }
    };
    /**
     * Hides the loading text and clears the flag; the extend layout hidden on confirm is not shown
     * again here.
     */
    private final Runnable watchAWhileTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ToastUtils.showToastThrottled(getString(2131820545));
            watchAWhileLoadingText.setVisibility(View.INVISIBLE);
            watchAWhilePending = false;
        }
    };
    /**
     * Each flag is true from the moment its request is sent until its reply or its timeout; while
     * it is set, the matching click handler refuses another request.
     */
    private boolean kidsModeRequestPending = false;
    private boolean watchTimeRequestPending = false;
    private boolean watchAWhilePending = false;

    /**
     * Row last tapped in the single-choice dialog. It is copied into selectedTimeIndex only on
     * confirm and then reset to 0, so confirming without tapping a row sends index 0.
     */
    private int selectedDialogIndex = 0;

    private View.OnClickListener onTimeSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Blocks a second time request while one is still outstanding.
            if (watchTimeRequestPending) {
                ToastUtils.showToastThrottled("Please try later...");
                return;
            }
            // Snapshot taken before any change so that the timeout and error paths can roll back
            // to it.
            pendingTime = singleWatchTime;
            timeSelectDialog = DialogUtils.showSingleChoiceDialog(OPKidsModeControlActivity.this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            selectedDialogIndex = i;
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The timeout is posted and the flag set before the presenter call, so
                            // a reply is always matched by a posted timeout to remove. The
                            // presenter receives the option index, not minutes.
                            handler.postDelayed(watchTimeTimeoutTask, requestTimeoutMs);
                            timeSettingText.setText(2131820781);
                            watchTimeRequestPending = true;
                            selectedTimeIndex = selectedDialogIndex;
                            selectedDialogIndex = 0;
                            TvLog.logDebug("OPKidsModeControlUI", "handleTimeSetting: " + selectedTimeIndex);
                            presenter.setDiscoveryLevel(selectedTimeIndex);
                        }
                    }, null);


        }
    };

    /**
     * Asks for the opposite of the last confirmed state and sends the current watch time with it;
     * kidsModeOn changes only when the reply's change report is handled.
     */
    private View.OnClickListener onKidsModeToggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (kidsModeRequestPending) {
                ToastUtils.showToastThrottled("Please try later...");
                return;
            }
            handler.postDelayed(kidsModeTimeoutTask, requestTimeoutMs);
            kidsModeRequestPending = true;
            kidsModeStatusText.setText(2131820781);
            presenter.setDiscoveryOption(!kidsModeOn, singleWatchTime);
            ConnectAnalytics.traceKidsmodeSwitchClick();
        }
    };

    /**
     * Returns true and shows the payload message when the header name is "ErrorResponse".
     * Otherwise it cancels the timeout that belongs to a WatchAWhile.Response or
     * SetSingleWatchTime.Response header and returns false. Callers use the result to choose
     * between rolling back the UI and applying the reply.
     */
    private boolean checkResponseError(MqttDeneralEventModel eventModel) {
        Header header = eventModel.getEvent().getHeader();
        if (header.getName().equals("ErrorResponse")) {
            ToastUtils.showToastThrottled("Error: " + eventModel.getEvent().getPayload().getMessage());
            return true;
        } else {
            if (header.getName().equals("WatchAWhile.Response")) {
                handler.removeCallbacks(watchAWhileTimeoutTask);
            }
            if (header.getName().equals("SetSingleWatchTime.Response")) {
                handler.removeCallbacks(watchTimeTimeoutTask);
            }
        }
        return false;
    }

    /**
     * Asks for confirmation before extending watching. The prompt uses the option label when
     * selectedTimeIndex is known, otherwise raw minutes; for example, 45 minutes maps to index -1
     * and the prompt reads "45 mins". Confirming posts the timeout, shows the loading text, hides
     * the extend layout and calls presenter.clearDiscovery; cancelling does nothing.
     */
    private View.OnClickListener onWatchingLongerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (watchAWhilePending) {
                ToastUtils.showToastThrottled("Please try later...");
                return;
            }
            restartTimerDialog = DialogUtils.showMessageConfirmDialog(OPKidsModeControlActivity.this,
                    "Are you sure to let kids watch " + (selectedTimeIndex >= 0 ? WatchTimeOptions.labels[selectedTimeIndex] : singleWatchTime + " mins") + " longer?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            handler.postDelayed(watchAWhileTimeoutTask, requestTimeoutMs);
                            watchAWhileLoadingText.setVisibility(View.VISIBLE);
                            extendLayout.setVisibility(View.GONE);
                            watchAWhilePending = true;
                            presenter.clearDiscovery();
                        }
                    }
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
        }
    };

    /**
     * Maps minutes to an option index: 0 to 3, 30 to 0, 60 to 1 and 120 to 2, and any other value
     * to -1. For example, 60 gives 1, and 90 gives -1 and a log line.
     */
    private void selectTimeIndex(int selectedTime) {
        switch (selectedTime) {
            case 0:
                selectedTimeIndex = 3;
                break;
            case 30:
                selectedTimeIndex = 0;
                break;
            case 60:
                selectedTimeIndex = 1;
                break;
            case 120:
                selectedTimeIndex = 2;
                break;
            default:
                selectedTimeIndex = -1;
                TvLog.logDebug("OPKidsModeControlUI", "not support value of selectedTime");
        }
    }

    /**
     * Applies a change report: it reads payload.change.properties and takes only kidsMode and
     * singleWatchTime, leaving the watched counters unchanged, then redraws through
     * refreshKidsModeView.
     */
    private void handleChangeReport(MqttDeneralEventModel eventModel) {
        List<PropertyModel> properties = eventModel.getEvent().getPayload().getChange().getProperties();
        for (PropertyModel property : properties) {
            if ("kidsMode".equals(property.getName())) {
                kidsModeOn = (Boolean) property.getValue();
                ConnectAnalytics.traceKidsmodeSwitchResult(kidsModeOn);
            }
            if ("singleWatchTime".equals(property.getName())) {
                // Numeric property values are read as double and truncated to int minutes, for
                // example 30.0 becomes 30; selectTimeIndex then keeps the dialog index in step.
                singleWatchTime = Double.valueOf(((double) property.getValue())).intValue();
                selectTimeIndex(singleWatchTime);
            }
        }

        // refresh view
        refreshKidsModeView();
    }

    /**
     * Applies a full state report from payload.properties (not from change). The connectivity
     * property holds a map whose "value" entry must equal "OK", ignoring case. Any other status
     * marks the device unreachable and stops the loop, so properties listed after it are not read.
     * The redraw always goes through refreshKidsModeState, which checks reachability.
     */
    private void handleReportState(MqttDeneralEventModel eventModel) {
        List<PropertyModel> properties = eventModel.getEvent().getPayload().getProperties();
        for (PropertyModel property : properties) {
            if ("connectivity".equals(property.getName())) {
                LinkedTreeMap<String, String> value = (LinkedTreeMap<String, String>) property.getValue();
                String connectStatus = value.get("value");
                if (!connectStatus.equalsIgnoreCase("OK")) {
                    TvLog.logDebug("OPKidsModeControlUI", "the device is unreachable");
                    deviceReachable = false;
                    break;
                }
                deviceReachable = true;
            }
            if ("singleWatchTime".equals(property.getName())) {
                singleWatchTime = Double.valueOf(((double) property.getValue())).intValue();
                selectTimeIndex(singleWatchTime);
            }
            if ("watchedTime".equals(property.getName())) {
                watchedTime = Double.valueOf(((double) property.getValue())).intValue();
            }
            if ("totalWatchedTime".equals(property.getName())) {
                totalWatchedTime = Double.valueOf(((double) property.getValue())).intValue();
            }
            if ("kidsMode".equals(property.getName())) {
                kidsModeOn = (Boolean) property.getValue();
            }
        }

        // refresh view
        refreshKidsModeState();
    }

    /**
     * Applies a watch-time or watch-a-while reply from payload.change.properties. It updates
     * singleWatchTime and totalWatchedTime and sets watchedTime to 0 inside the loop. For a
     * WatchAWhile.Response it also ends the loading state, then redraws the time and watching
     * sections.
     */
    @SuppressLint("SetTextI18n")
    private void handleWatchingTimeResponse(MqttDeneralEventModel eventModel) {
        List<PropertyModel> properties = eventModel.getEvent().getPayload().getChange().getProperties();
        for (PropertyModel property : properties) {
            if ("singleWatchTime".equals(property.getName())) {
                singleWatchTime = Double.valueOf(((double) property.getValue())).intValue();
                selectTimeIndex(singleWatchTime);
            }
            watchedTime = 0;
            if ("totalWatchedTime".equals(property.getName())) {
                totalWatchedTime = Double.valueOf(((double) property.getValue())).intValue();
            }
        }
        if (eventModel.getEvent().getHeader().getName().equals("WatchAWhile.Response")) {
            watchAWhileLoadingText.setVisibility(View.INVISIBLE);
            watchAWhilePending = false;
        }
        // response display
        showSelectedTime(singleWatchTime);
        watchAWhileButton.setVisibility(View.GONE);
        // A watch time of 0 hides the watching info; the other branch shows it with the current
        // counters and keeps the extend layout hidden.
        if (singleWatchTime == 0) {
            watchingInfoLayout.setVisibility(View.GONE);
        } else {
            watchingInfoLayout.setVisibility(View.VISIBLE);
            if (totalWatchedTime != 0) {
                TvLog.logDebug("OPKidsModeControlUI", "aaSINGLE TIME IS " + singleWatchTime);
                DecimalFormat decimalFormat = new DecimalFormat("00");
                String p = decimalFormat.format(((float) watchedTime / singleWatchTime) * 100);
                watchProgressBar.setProgress(Integer.parseInt(p));
            }
            watchedTimeText.setText(watchedTime + " mins");
            showSingleWatchMinutes();
            extendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraw used after change reports. Unlike refreshKidsModeState it does not check
     * deviceReachable: it shows placeholder text for watched time, hides the watch-a-while button
     * and resets the progress bar to 0.
     */
    private void refreshKidsModeView() {
        showDeviceControls();
        kidsModeSwitch.setChecked(kidsModeOn);
        kidsModeStatusText.setText(kidsModeOn ? 2131820780 : 2131820779);
        if (kidsModeOn) {
            timeSettingLayout.setVisibility(View.VISIBLE);
            showSelectedTime(singleWatchTime);
            if (singleWatchTime == 0) {
                watchingInfoLayout.setVisibility(View.GONE);
            } else {
                watchingInfoLayout.setVisibility(View.VISIBLE);
                watchedTimeText.setText(2131820793);
                showSingleWatchMinutes();
            }
        } else {
            timeSettingLayout.setVisibility(View.GONE);
            watchingInfoLayout.setVisibility(View.GONE);
        }
        watchAWhileButton.setVisibility(View.GONE);
        watchProgressBar.setProgress(0);
    }

    /**
     * Called from both onPause and onResume so that no picker, time or confirm dialog stays open
     * across a pause.
     */
    private void dismissOpenDialogs() {
        if (tvSelectDialog != null && tvSelectDialog.isShowing()) {
            tvSelectDialog.dismiss();
            TvLog.logDebug("OPKidsModeControlUI", "reset tvSelectDialog");
        }
        if (timeSelectDialog != null && timeSelectDialog.isShowing()) {
            timeSelectDialog.dismiss();
            TvLog.logDebug("OPKidsModeControlUI", "reset timeSelectDialog");
        }
        if (restartTimerDialog != null && restartTimerDialog.isShowing()) {
            restartTimerDialog.dismiss();
            TvLog.logDebug("OPKidsModeControlUI", "reset restartTimerDialog");
        }
    }

    private void showContentLayout() {
        contentLayout.setVisibility(View.VISIBLE);
        noContentLayout.setVisibility(View.GONE);
    }

    /**
     * The four known minute values use string resources; any other value is shown as plain text,
     * for example 45 becomes "45 mins".
     */
    private void showSelectedTime(int value) {
        switch (value) {
            case 0:
                timeSettingText.setText(2131820787);
                break;
            case 30:
                timeSettingText.setText(2131820786);
                break;
            case 60:
                timeSettingText.setText(2131820784);
                break;
            case 120:
                timeSettingText.setText(2131820785);
                break;
            default:
                timeSettingText.setText(value + " mins");
        }
    }

    private void showSingleWatchMinutes() {
        singleWatchTimeText.setText(singleWatchTime + " mins");
    }

    private void showDeviceControls() {
        showContentLayout();
        deviceLayout.setVisibility(View.VISIBLE);
        kidsModeToggleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A null message leaves the message view's visibility and text unchanged; only the title is
     * always set.
     */
    private void showNoContent(String title, String message) {
        contentLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.VISIBLE);
        noContentTitle.setText(title);
        if (message != null) {
            noContentMessage.setVisibility(View.VISIBLE);
            noContentMessage.setText(message);
        }
    }

    /**
     * Reuses the tvSelectDialog built in onCreate and swaps in a new list view each time. Rows are
     * added in endpoint order, so row i maps to endpoints.get(i). A tap stores that endpoint's
     * serial number as the device id, shows the controls, closes the dialog and stops discovery.
     * Touches outside the dialog do not close it.
     */
    private void showEndpointPicker(final List<EndpointModel> endpoints) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(2131493025, null);
        List<String> list = new ArrayList<>();
        for (EndpointModel eachEndpoint : endpoints) {
            list.add(eachEndpoint.getFriendlyName());
        }
        ListView select_list_time = dialogView.findViewById(2131296618);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, list);
        select_list_time.setAdapter(adapter);
        tvSelectDialog.setView(dialogView);
        select_list_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tvNameText.setText(endpoints.get(i).getFriendlyName());
                KidsModeMqttManager.getInstance().setDeviceId(endpoints.get(i).getSN());
                showDeviceControls();
                tvSelectDialog.dismiss();
                presenter.stopDiscovery();
            }
        });
        tvSelectDialog.show();
        tvSelectDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Full redraw after a state report. The progress bar shows watched time as a percentage of the
     * single watch time. The extend controls appear only when watchedTime equals singleWatchTime
     * exactly, for example 60 of 60; 59 of 60 keeps them hidden.
     */
    @SuppressLint("SetTextI18n")
    private void refreshKidsModeState() {
        if (deviceReachable) {
            showDeviceControls();

            kidsModeSwitch.setChecked(kidsModeOn);
            kidsModeStatusText.setText(kidsModeOn ? 2131820780 : 2131820779);
            if (kidsModeOn) {
                showSelectedTime(singleWatchTime);
                timeSettingLayout.setVisibility(View.VISIBLE);
                if (singleWatchTime == 0) {
                    watchingInfoLayout.setVisibility(View.GONE);
                } else {
                    watchingInfoLayout.setVisibility(View.VISIBLE);
                    TvLog.logDebug("OPKidsModeControlUI", "SINGLE TIME IS " + singleWatchTime);
                    // The pattern "00" rounds to a whole number with at least two digits, for
                    // example 15 of 60 gives 25.0, then "25", then 25, and 5 of 60 gives 8.33,
                    // then "08", then 8.
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    String p = decimalFormat.format(((float) watchedTime / singleWatchTime) * 100);
                    watchProgressBar.setProgress(Integer.parseInt(p));
                    watchedTimeText.setText(watchedTime + " mins");
                    showSingleWatchMinutes();
                    if (watchedTime == singleWatchTime) {
                        watchAWhileButton.setVisibility(View.VISIBLE);
                        extendLayout.setVisibility(View.VISIBLE);
                    } else {
                        watchAWhileButton.setVisibility(View.GONE);
                        extendLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                timeSettingLayout.setVisibility(View.GONE);
                watchAWhileButton.setVisibility(View.GONE);
            }
        } else {
            showNoDeviceFound();
        }

    }

    /**
     * Handles the four discovery outcomes. A null list shows a title with no message. More than
     * one endpoint opens the picker. Exactly one is selected directly and discovery stops. An
     * empty list shows the no-device view.
     */
    @Override
    public void onMqttDiscovery(List<EndpointModel> endpoints) {
        TvLog.logDebug("OPKidsModeControlUI", "onMqttDiscovery");
        if (endpoints == null) {
            showNoContent(getString(2131820544), null);
        } else if (endpoints.size() > 1) {
            showEndpointPicker(endpoints);
        } else if (endpoints.size() == 1) {
            tvNameText.setText(endpoints.get(0).getFriendlyName());
            KidsModeMqttManager.getInstance().setDeviceId(endpoints.get(0).getSN());
            showDeviceControls();
            presenter.stopDiscovery();
        } else {
            showNoDeviceFound();
        }
    }

    @Override
    public void showProgress() {
        // loadingDialog is created in onCreate, so this relies on being called after onCreate has
        // run.
        loadingDialog.show();
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Parses each message into a new model with Gson and dispatches by topic; topics not listed
     * here are ignored. The kids-mode and watch-time replies clear their pending flag and timeout
     * before checking for an error, so either outcome allows the next request.
     */
    @Override
    public void onMqttMessage(String topic, String message) {
        Gson gson = new Gson();
        MqttDeneralEventModel eventModel = gson.fromJson(message, MqttDeneralEventModel.class);
        switch (topic) {
            case "KidsModeControllerResponse":
                TvLog.logDebug("OPKidsModeControlUI", "received KIDS_MODE_CONTROLLER_RESPONSE");
                kidsModeRequestPending = false;
                handler.removeCallbacks(kidsModeTimeoutTask);
                // On error the status text goes back to the unchanged kidsModeOn, since the toggle
                // click replaced it with a pending text.
                if (checkResponseError(eventModel)) {
                    kidsModeStatusText.setText(kidsModeOn
                            ? 2131820780
                            : 2131820779);
                } else {
                    ToastUtils.showToastThrottled(getString(2131820792));
                    handleChangeReport(eventModel);
                }
                break;
            case "ChangeReportResponse":
                TvLog.logDebug("OPKidsModeControlUI", "received CHANGE_REPORT");
                if (!checkResponseError(eventModel)) {
                    handleChangeReport(eventModel);
                }
                break;
            case "ReportStateResponse":
                // Any state reply, including an error reply, cancels the pending refresh warning.
                handler.removeCallbacks(refreshStateTask);
                TvLog.logDebug("OPKidsModeControlUI", "received REPORT_STATE_RESPONSE");
                if (!checkResponseError(eventModel)) {
                    handleReportState(eventModel);
                }
                break;
            case "KidsModeWatchingTimeControllerResponse":
                TvLog.logDebug("OPKidsModeControlUI", "received KIDS_MODE_WATCHING_TIME_CONNTROLLER_RESPONSE");
                watchTimeRequestPending = false;
                handler.removeCallbacks(watchTimeTimeoutTask);

                if (!checkResponseError(eventModel)) {
                    ToastUtils.showToastThrottled(getString(2131820792));
                    handleWatchingTimeResponse(eventModel);
                } else {
                    TvLog.logDebug("OPKidsModeControlUI", "error KIDS_MODE_WATCHING_TIME_CONNTROLLER_RESPONSE");

                    // Rolls back to the watch time captured when the dialog opened, matching what
                    // the timeout would have done.
                    showSelectedTime(pendingTime);
                    singleWatchTime = pendingTime;
                }
                break;
        }
    }

    /**
     * On connect it queries state with the refresh warning as its timeout; a disconnect only logs.
     */
    @Override
    public void onMqttConnectChange(boolean connected) {
        TvLog.logDebug("OPKidsModeControlUI", "onMqttConnectChange: " + connected);
        if (connected) {
            // request state
            handler.postDelayed(refreshStateTask, refreshDelayMs);
            presenter.queryKidsInfo();
        }
    }

    /**
     * Routes taps by view id to the three click listeners registered in onCreate; every tap is
     * rejected while Wi-Fi is off.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        if (!wifiConnected) {
            ToastUtils.showToastThrottled(getString(2131820880));
            return;
        }
        switch (view.getId()) {
            case 2131296659:
                onTimeSettingClickListener.onClick(view);
                break;
            case 2131296634:
                onKidsModeToggleClickListener.onClick(view);
                break;
            case 2131296945:
                onWatchingLongerClickListener.onClick(view);
                break;
        }
    }

    // Periodically triggers a state refresh once a minute.
    private class RefreshTimer {
        /**
         * Null when no schedule is running; start and cancel both replace or clear it.
         */
        public Timer timer = null;

        /**
         * Can be called when no timer exists and always leaves the field null.
         */
        public void cancel() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = null;
        }

        /**
         * Stops any earlier timer first, so only one schedule runs. The task first runs after 60
         * seconds and then every 60 seconds on the Timer's own thread, not on the main thread.
         */
        public void start(TimerTask task) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = new Timer();
            timer.schedule(task, 60 * 1000, 60 * 1000);
        }
    }

    /**
     * Views are bound before the presenter is attached and before the account listener and
     * EventBus are registered, since their callbacks use these views.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvLog.logDebug("OPKidsModeControlUI", "IIII onCreate");
        setContentView(2131493063);
        toolbar = (Toolbar) findViewById(2131297118);
        setToolbar(toolbar);
        setTitleRes(2131820777);
        timeSettingLayout = findViewById(2131296659);
        timeSettingLayout.setOnClickListener(this);
        kidsModeToggleLayout = findViewById(2131296634);
        kidsModeToggleLayout.setOnClickListener(this);
        kidsModeSwitch = findViewById(2131296699);
        watchProgressBar = findViewById(com.ixlalor.membership.sdk.R.id.progress_horizontal);
        watchAWhileButton = findViewById(2131296945);
        // A method reference to onClick, so this button goes through the same Wi-Fi check and id
        // routing as the two layouts registered with this.
        watchAWhileButton.setOnClickListener(this::onClick);
        contentLayout = findViewById(com.ixlalor.membership.sdk.R.id.content);
        deviceLayout = findViewById(2131296513);
        watchingInfoLayout = findViewById(2131296660);
        timeSettingText = findViewById(2131297107);
        kidsModeStatusText = findViewById(2131296698);
        tvNameText = findViewById(2131296514);
        watchedTimeText = findViewById(2131296474);
        singleWatchTimeText = findViewById(2131297126);
        noWifiLayout = findViewById(2131296810);
        extendLayout = findViewById(2131297177);
        watchAWhileLoadingText = findViewById(2131296947);
        noContentLayout = findViewById(2131296541);
        View noContentView = noContentLayout;
        noContentTitle = noContentView.findViewById(com.ixlalor.optvassistant.R.id.title);
        // Title and message are looked up inside the no-content layout, since the same content id
        // also names the main content layout above.
        noContentMessage = noContentView.findViewById(com.ixlalor.membership.sdk.R.id.content);
        presenter = new TvDiscoveryPresenter();
        presenter.attachView(this);
        loadingDialog = DialogUtils.createProgressDialog(this, false);
        // The picker dialog follows the night-mode result with a dark-only theme.
        boolean isNightMode = WifiApHelper.isNightMode(this);
        tvSelectDialog = new OPAlertDialog.Builder(this)
                .setTitle(getString(2131820790))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).setOnlyDarkTheme(isNightMode).create();
        // Registers for account changes and requests account info, so onAccountInfoChanged can
        // close the screen when the user is logged out.
        AccountUtils.getInstance().addListener(this);
        AccountUtils.getInstance().fetchAccountInfo(false);
        EventBus.getDefault().register(this);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Undoes the presenter attach, the account listener and the EventBus registration made in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TvLog.logDebug("OPKidsModeControlUI", "IIII onDestroy");
        presenter.detachView();
        AccountUtils.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TvLog.logDebug("OPKidsModeControlUI", "====onPause");
        // The timer is stopped and the field set to null so that onResume builds a new timer and
        // schedule.
        refreshTimer.cancel();
        refreshTimer = null;
        dismissOpenDialogs();
    }

    /**
     * Starts discovery only while Wi-Fi is connected, then schedules the one-minute refresh. Each
     * tick moves to the UI thread to post the refresh warning and query state through the
     * presenter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TvLog.logDebug("OPKidsModeControlUI", "IIII OnResume");
        dismissOpenDialogs();
        if (wifiConnected) {
            presenter.startDiscovery();
        }

        if (refreshTimer == null) {
            refreshTimer = new RefreshTimer();
        }
        refreshTimer.start(new TimerTask() {
            @Override
            public void run() {
                TvLog.logDebug("OPKidsModeControlUI", "refresh kidsmode state...");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(refreshStateTask, refreshDelayMs);
                        presenter.queryKidsInfo();
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        TvLog.logDebug("OPKidsModeControlUI", "onStop, removeCallbacksAndMessages");
        // Removes every runnable posted on the handler, including the three request timeouts and
        // the refresh warning, so none of them fires after the screen stops.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Delivered on the main thread by EventBus. It records Wi-Fi state for onClick and onResume
     * and shows the no-Wi-Fi banner while Wi-Fi is off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiStateChangeEvent(NetStateChangeEvent event) {
        TvLog.logDebug("OPKidsModeControlUI", "onWifiStateChangeEvent, enabled=" + event.enabled);
        if (event.enabled) {
            noWifiLayout.setVisibility(View.GONE);
            wifiConnected = true;
            if (noContentLayout.getVisibility() == View.VISIBLE) {
                TvLog.logDebug("OPKidsModeControlUI", "mNoContentLayout is visible,requestMqttLogin...");
                presenter.stopDiscovery();
            }
        }
        if (event.enabled == false) {
            wifiConnected = false;
            noWifiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the account and closes the screen with a toast as soon as it reports a logged-out
     * user.
     */
    @Override
    public void onAccountInfoChanged(OPAccountInfo2 accountInfo) {
        TvLog.logDebug("OPKidsModeControlUI", "####onAccountChange");
        this.accountInfo = accountInfo;
        if (!accountInfo.isLogin()) {
            ToastUtils.showToastThrottled(getString(2131820584));
            finish();
        }
    }

    /**
     * Shows the no-device message and hides every device section, so no controls for an earlier
     * endpoint stay on screen.
     */
    @Override
    public void showNoDeviceFound() {
        TvLog.logDebug("OPKidsModeControlUI", "ShowNodeviceFound");
        showNoContent(getString(2131820678),
                getString(2131820679));
        deviceLayout.setVisibility(View.GONE);
        timeSettingLayout.setVisibility(View.GONE);
        watchingInfoLayout.setVisibility(View.GONE);
        kidsModeToggleLayout.setVisibility(View.GONE);
        watchAWhileButton.setVisibility(View.GONE);
    }
}
