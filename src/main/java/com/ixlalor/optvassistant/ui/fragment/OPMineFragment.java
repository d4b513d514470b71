/*
 * Runs the account page of a TV companion app: it shows the signed-in user, a membership card, a
 * points balance, the TV remote's connection and battery state, and a horizontal row of recent
 * display items. Account data arrives through AccountUtils callbacks, and a logged-in account
 * triggers the presenter's member-card request, whose result picks one of two card layouts. While
 * the page is visible, a main-thread Handler polls the remote state every five seconds, and each
 * poll result is posted onto rcPanel before it touches views. EventBus events for region and
 * network changes refresh the button visibility and the account data. The lifecycle methods pair
 * registration with teardown, so the listeners are added and removed in matching steps.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.accountsdk.OPAuth;
import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.OPMemberAgent;
import com.ixlalor.membership.sdk.data.entity.MemberIntentParams;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.adapter.AlbumAdapter;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.base.BaseFragment;
import com.ixlalor.optvassistant.bean.NetStateChangeEvent;
import com.ixlalor.optvassistant.bean.OPAccountInfo2;
import com.ixlalor.optvassistant.bean.RccMemberTvCardModel;
import com.ixlalor.optvassistant.bean.UserPoints;
import com.ixlalor.optvassistant.callback.VipListener;
import com.ixlalor.optvassistant.presenter.DisplayItemsView;
import com.ixlalor.optvassistant.qrcode.CaptureActivity;
import com.ixlalor.optvassistant.ui.activity.OPChangeDeviceActivity;
import com.ixlalor.optvassistant.ui.activity.OPFeedbackActivity;
import com.ixlalor.optvassistant.ui.activity.OPSettingsActivity;
import com.ixlalor.optvassistant.ui.activity.OPVODHistoryActivity;
import com.ixlalor.optvassistant.ui.presenter.OPAccountPresenter;
import com.ixlalor.optvassistant.ui.presenter.VodHistoryPresenter;
import com.ixlalor.optvassistant.utils.AccountUtils;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.IndianMemberHelper;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.widget.SpacingItemDecoration;
import com.ixlalor.tv.call.api.bean.DisplayItem;
import com.ixlalor.tv.call.api.bean.RCStateBean;
import com.ixlalor.tv.call.api.bean.VipInfo;
import com.ixlalor.tv.call.api.RCStateListener;
import com.ixlalor.tv.util.TvLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the VipListener view for its own OPAccountPresenter and as the DisplayItemsView for a
 * separate VodHistoryPresenter, so callbacks from both presenters land on the same fragment and
 * update the same widgets.
 */
public class OPMineFragment extends BaseFragment<VipListener, OPAccountPresenter> implements VipListener, DisplayItemsView, View.OnClickListener, View.OnScrollChangeListener, AccountUtils.AccountInfoListener {

    /**
     * Created fresh on each onRetry call and dismissed by setLoading; stays null until the first
     * retry.
     */
    private OPAlertDialog loadingDialog;

    private TextView userNameText;
    private TextView emailText;
    private ImageView avatarImage;
    private ImageView bgImage;

    private TextView headerText;
    private TextView summaryText;
    private TextView expireText;
    private ImageView expireIcon;
    private TextView expireDateText;
    private TextView pointsText;
    private TextView priceUnitText;
    private TextView oriPriceText;
    private TextView numberText;
    private TextView salePriceText;
    private TextView cardTitleText;
    private TextView statusTagText;

    /**
     * Container for the remote-control state; the polling and error paths all check it for null
     * before posting work to it.
     */
    private View rcPanel;
    private TextView rcPowerText;
    private TextView rcNameText;

    private ViewGroup feedbackContainer;
    private View pointsPanel;
    private View infoPanel;
    private View normalMemberPanel;
    private View memberCardView;
    private View scanButton;
    private RecyclerView historyList;
    /**
     * Wraps the displayItems list itself, so showLoading and showItems change that list in place
     * and then only notify the adapter.
     */
    private AlbumAdapter displayAdapter;

    /**
     * Created in onCreate, attached in onActivityCreated, and detached and set to null in
     * onDestroy; it feeds the history row and answers the connection checks for feedback and item
     * taps.
     */
    private VodHistoryPresenter devicePresenter;
    private RccMemberTvCardModel memberCardModel;
    private Toolbar toolbar;
    /**
     * Mirrors the last account callback and decides whether the account-settings button opens
     * settings or asks for login.
     */
    private boolean loggedIn;
    /**
     * Set while a member-card request is in flight after login and cleared when a non-null card
     * arrives; while set, taps on the benefits card only show a toast.
     */
    private boolean memberLoading = false;
    /**
     * Set when a loaded card reports isError; the next benefits-card tap re-requests the card
     * instead of opening the benefit page.
     */
    private boolean needsRetry = false;
    private UserPoints userPoints;
    private OPAccountInfo2 accountInfo;
    /**
     * Shared with AlbumAdapter by reference, so it must be changed in place, never reassigned.
     */
    private List<DisplayItem> displayItems = new ArrayList();
    /**
     * Caps how many items showItems copies, and is passed to the adapter too, so both sides agree
     * on the limit.
     */
    private int maxDisplayCount = 15;
    private ViewGroup miniTvContainer;
    private View accountSettingsButton;
    /**
     * In-memory guard for the battery-change dialog. It is separate from the preference flag that
     * limits the low-battery alert to once, which survives restarts.
     */
    private boolean batteryDialogShown = false;
    /**
     * Bound to the main looper so refreshTask runs on the UI thread.
     * removeCallbacksAndMessages(null) on it clears every pending poll at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written at the end of setVisibleToUser; it gates both remote-state updates in onRcState and
     * the rescheduling of refreshTask.
     */
    private boolean visibleToUser = false;

    @Override
    protected int getLayoutId() {
        return R.layout.oneplus_layout_fragment_mine;
    }

    @Override
    protected OPAccountPresenter createPresenter() {
        return new OPAccountPresenter(this.getActivity());
    }

    /**
     * Skips the fetch when offline or when another account request is already running, so repeated
     * triggers such as network events do not stack requests. The result comes back later through
     * onAccountInfoChanged, not through a return value.
     */
    private void refreshAccountInfo(boolean resetAll) {
        if (!NetworkUtil.getInstance().isNetworkConnected(this.getContext())) {
            Log.d("OPMineFragment", "####Network is not available");
        } else {
            if (AccountUtils.getInstance().isRequesting()) {
                Log.d("OPMineFragment", "####isGettingAccount return");
            } else {
                Log.d("OPMineFragment", "####getAccountInfo");
                AccountUtils.getInstance().fetchAccountInfo(resetAll);
            }

        }
    }

    /**
     * Both presenters report back through view callbacks (showItems, onVipLoaded), so this only
     * starts the loads.
     */
    private void refreshPresenters() {
        if (this.devicePresenter != null) {
            this.devicePresenter.loadHistory();
        }

        if (this.presenter != null) {
            this.presenter.loadVipInfo();
        }

    }

    @Override
    public void showLoading() {
        // Empties the row while a history load is pending, so stale items from an earlier device
        // are not shown next to the spinner state.
        this.displayItems.clear();
        this.displayAdapter.notifyDataSetChanged();
    }

    @Override
    public void showItems(List<DisplayItem> items) {
        this.displayItems.clear();
        // For example, 20 items keep the first 15 and 7 items keep all 7. An empty or null list
        // leaves the row empty after the clear above.
        if (!ArrayUtils.isEmpty(items)) {
            // Only the first maxDisplayCount items are shown
            List<DisplayItem> subList = items.subList(0, items.size() <= this.maxDisplayCount ? items.size() : this.maxDisplayCount);
            this.displayItems.addAll(subList);
        }

        this.displayAdapter.notifyDataSetChanged();
    }

    /**
     * The quiet flag travels through to updateRcState, where it decides whether states 2 and 3 may
     * pop the battery-change dialog. Polling passes true and a tap on the remote panel passes
     * false.
     */
    private void loadRcState(final boolean quiet) {
        this.presenter.updateAccount(new RCStateListener() {
            // Turns error codes into panel changes: -100 hides the panel while keeping its space,
            // -101 and -1 each build a fixed RCStateBean and route it through updateRcState as if
            // the remote had reported it, and any other code changes nothing.
            private void handleErrorCode(int errorCode, boolean quiet) {
                if (OPMineFragment.this.rcPanel != null) {
                    if (errorCode == -100) {
                        OPMineFragment.this.rcPanel.setVisibility(View.INVISIBLE);
                    } else if (errorCode == -101) {
                        RCStateBean rcState = new RCStateBean(1, -1, 0, (String)null);
                        OPMineFragment.this.updateRcState(rcState, quiet);
                    } else if (errorCode == -1) {
                        RCStateBean rcState = new RCStateBean(1, 1, 0, (String)null);
                        OPMineFragment.this.updateRcState(rcState, quiet);
                    }
                }

            }

            @Override
            public void onRcState(RCStateBean state) {
                TvLog.logIfDebug("OPMineFragment", "rc state " + state);
                // Drops reports that arrive after the fragment is detached or while it is hidden,
                // so a late callback cannot touch views or show dialogs on a page the user has
                // left.
                if (OPMineFragment.this.isAdded() && OPMineFragment.this.visibleToUser) {
                    OPMineFragment.this.updateRcState(state, quiet);
                }

            }

            @Override
            public void onEvent(final int errorCode) {
                TvLog.logDebug("OPMineFragment", "rc: errorCode" + errorCode);
                // Requires the fragment to be resumed, not only visible, and posts to rcPanel so
                // the error handling runs on the UI thread whatever thread delivered the callback.
                if (OPMineFragment.this.isAdded() && OPMineFragment.this.isResumed()) {
                    if (OPMineFragment.this.rcPanel != null) {
                        OPMineFragment.this.rcPanel.post(new Runnable() {
                            @Override
                            public void run() {
                                handleErrorCode(errorCode, quiet);
                            }
                        });
                    }

                }
            }
        });
    }

    private void checkBatteryLevel(RCStateBean rcState) {
        TvLog.logDebug("OPMineFragment", "handle battery");
        // A reading counts as low battery when type 1 is below 5% or type 2 is below 10%. For
        // example, type 2 at 8% is low, and type 2 at 10% or type 1 at 5% is not.
        if ((rcState.getRcType() != 1 || rcState.getRemainingCapacity() >= 5) && (rcState.getRcType() != 2 || rcState.getRemainingCapacity() >= 10)) {
            // Clears the once-only flag only above 10%, so a battery hovering at exactly 10% does
            // not reset it. The next drop below the threshold can warn again only after a reading
            // of 11% or more.
            if (rcState.getRemainingCapacity() > 10) {
                PreferenceUtils.setLowBatteryAlertShown(this.getContext(), false);
            }
        } else {
            // The preference flag makes the alert appear at most once per low-battery episode,
            // across app restarts, instead of on every five-second poll.
            if (!PreferenceUtils.isLowBatteryAlertShown(this.getContext())) {
                int resId = rcState.getRcType() == 2 ? R.string.oneplus_bluetooth_low_power_msg : R.string.oneplus_remote_low_power_msg;
                (new OPAlertDialog.Builder(this.getContext())).setMessage(this.getString(resId)).setPositiveButton(R.string.oneplus_popup_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferenceUtils.setLowBatteryAlertShown(OPMineFragment.this.getContext(), true);
                    }
                }).setCancelable(false).create().show();
                // Set at show time as well as on confirm, so polls that arrive while the dialog is
                // still open do not open a second one.
                PreferenceUtils.setLowBatteryAlertShown(this.getContext(), true);
            }

        }
    }

    /**
     * Resets the guard so a later non-quiet state 2 or 3 update can show the battery-change dialog
     * again.
     */
    private void onBatteryDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.batteryDialogShown = false;
    }

    private void updateRcState(final RCStateBean rcState, final boolean quiet) {
        if (this.rcPanel != null) {
            // Posted because updateRcState is reached from presenter callbacks that may not be on
            // the UI thread.
            this.rcPanel.post(new Runnable() {
                @Override
                public void run() {
                    int resId;
                    // Checked again inside the runnable because the view may have been torn down
                    // between posting and running.
                    if (OPMineFragment.this.rcPanel != null) {
                        OPMineFragment.this.rcPanel.setVisibility(View.VISIBLE);
                        // Cleared first so a name from an earlier connected state never stays next
                        // to an error or disconnect message.
                        OPMineFragment.this.rcNameText.setText((CharSequence)null);
                        switch (rcState.getRcState()) {
                            case -1:
                                OPMineFragment.this.rcNameText.setVisibility(View.GONE);
                                OPMineFragment.this.rcPowerText.setTextColor(Color.rgb(10, 127, 251));
                                resId = R.string.onplus_remote_connection_state_disconnect;
                                OPMineFragment.this.rcPowerText.setText(OPMineFragment.this.getString(resId));
                                break;
                            case 0:
                            // State 0 and unknown states leave the panel visible with the name
                            // cleared and the power text as it was.
                            default:
                                break;
                            case 1:
                                OPMineFragment.this.rcNameText.setVisibility(View.GONE);
                                OPMineFragment.this.rcPowerText.setTextColor(Color.rgb(10, 127, 251));
                                resId = R.string.onplus_remote_connection_state_error;
                                OPMineFragment.this.rcPowerText.setText(OPMineFragment.this.getString(resId));
                                break;
                            case 2:
                            case 3:
                                OPMineFragment.this.rcNameText.setVisibility(View.GONE);
                                OPMineFragment.this.rcPowerText.setTextColor(Color.rgb(10, 127, 251));
                                resId = R.string.onplus_remote_connection_state_bind;
                                OPMineFragment.this.rcPowerText.setText(OPMineFragment.this.getString(resId));
                                // Only a user tap (quiet false) raises the battery-change dialog,
                                // so background polling never interrupts with it.
                                if (!quiet) {
                                    OPMineFragment.this.showBatteryWarningDialog();
                                }
                                break;
                            case 4:
                                if (TextUtils.isEmpty(rcState.getRcName())) {
                                    OPMineFragment.this.rcNameText.setVisibility(View.GONE);
                                } else {
                                    OPMineFragment.this.rcNameText.setVisibility(View.VISIBLE);
                                    OPMineFragment.this.rcNameText.setText(rcState.getRcName());
                                }

                                int power = rcState.getRemainingCapacity();
                                // At 21% and above the text uses the normal rgb color; at 20% or
                                // below it switches to the other color, for example 20% is
                                // highlighted and 21% is not.
                                if (power > 20) {
                                    OPMineFragment.this.rcPowerText.setTextColor(Color.rgb(10, 127, 251));
                                } else {
                                    OPMineFragment.this.rcPowerText.setTextColor(-65536);
                                }

                                OPMineFragment.this.rcPowerText.setText(power + "%");
                                // Runs after the text update, so the percentage is already shown
                                // when a low-battery alert opens on top of it.
                                OPMineFragment.this.checkBatteryLevel(rcState);
                        }
                    }

                }
            });
        }

    }

    @Override
    public void setLoading(boolean isLoading) {
        // Only closes the dialog that onRetry opened; the isLoading argument does not change what
        // happens.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

    }

    @Override
    public void onRetry() {
        // Cancelling the dialog, for example with Back, calls pauseMirror on the presenter so the
        // retried operation stops instead of running unseen.
        this.loadingDialog = DialogUtils.createLoadingDialog(this.getActivity());
        this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((OPAccountPresenter)OPMineFragment.this.presenter).pauseMirror();
            }
        });
        this.loadingDialog.show();
    }

    private void loadAvatar(String url) {
        if (url != null) {
            // The regex matches one literal backslash, so an escaped URL such as one with "\/"
            // becomes "/" before Glide loads it. A null URL leaves the current image in place.
            url = url.replaceAll("\\\\", "");
            TvLog.logDebug("OPMineFragment", "####avatar is " + url);
            // The circle crop turns the avatar round, and the default header drawable is shown
            // until the load finishes.
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).priority(Priority.HIGH).placeholder(R.drawable.oneplus_small_img_defult_header);
            com.bumptech.glide.Glide.with(this).load(url).apply(options).into(this.avatarImage);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Depends on onCreate having created devicePresenter first. EventBus registration here is
        // paired with unregister in onDestroy.
        this.devicePresenter.attachView(this);
        EventBus.getDefault().register(this);
        // The toolbar belongs to the host activity, so it is looked up here once the activity
        // exists; onScrollChange uses it to set elevation.
        this.toolbar = (Toolbar)this.getActivity().findViewById(R.id.toolbar);
        // Passes false for the first load; the network-enabled event passes true.
        this.refreshAccountInfo(false);
        this.loadRcState(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so it outlives view recreation; its view is attached
        // later in onActivityCreated.
        this.devicePresenter = new VodHistoryPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TvLog.logDebug("OPMineFragment", "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Paired with removeListener in onDestroyView, so account callbacks only arrive while the
        // views they write to exist.
        AccountUtils.getInstance().addListener(this);
        this.userNameText = (TextView)view.findViewById(R.id.user_name_text);
        this.emailText = (TextView)view.findViewById(R.id.user_email_text);
        this.avatarImage = (ImageView)view.findViewById(R.id.avatar_image);
        this.expireIcon = (ImageView)view.findViewById(R.id.expire_icon);
        this.summaryText = (TextView)view.findViewById(R.id.summary_text);
        this.bgImage = (ImageView)view.findViewById(R.id.bg_image);
        this.priceUnitText = (TextView)view.findViewById(R.id.rc_normal_member_price_unit_text);
        this.cardTitleText = (TextView)view.findViewById(R.id.rc_card_title_text);
        this.statusTagText = (TextView)view.findViewById(R.id.rc_status_tag_text);
        this.numberText = (TextView)view.findViewById(R.id.number_text);
        this.salePriceText = (TextView)view.findViewById(R.id.sale_price_text);
        this.pointsText = (TextView)view.findViewById(R.id.points_text);
        this.oriPriceText = (TextView)view.findViewById(R.id.ori_price_text);
        this.infoPanel = view.findViewById(R.id.account_tag);
        this.pointsPanel = view.findViewById(R.id.rcc_coins_layout);
        this.memberCardView = view.findViewById(R.id.value_benefits_layout);
        this.normalMemberPanel = view.findViewById(R.id.normal_member_panel);
        this.rcPanel = view.findViewById(R.id.rc_connect_state_layout);
        this.rcNameText = (TextView)view.findViewById(R.id.tv_rc_name);
        this.rcPowerText = (TextView)view.findViewById(R.id.tv_rc_power);
        this.headerText = (TextView)view.findViewById(R.id.header_text);
        this.expireText = (TextView)view.findViewById(R.id.expire_text);
        this.expireDateText = (TextView)view.findViewById(R.id.expire_date_text);
        this.scanButton = view.findViewById(R.id.scan_btn);
        this.accountSettingsButton = view.findViewById(R.id.account_settings);
        this.miniTvContainer = (ViewGroup)view.findViewById(R.id.mini_tv_layout);
        this.historyList = (RecyclerView)view.findViewById(R.id.album_list);
        this.feedbackContainer = (ViewGroup)view.findViewById(R.id.feedback_layout);
        view.findViewById(R.id.settings).setOnClickListener(this);
        this.feedbackContainer.setOnClickListener(this);
        // Drives the toolbar elevation in onScrollChange.
        view.setOnScrollChangeListener(this);
        this.scanButton.setOnClickListener(this);
        this.accountSettingsButton.setOnClickListener(this);
        this.rcPanel.setOnClickListener(this);
        this.memberCardView.setOnClickListener(this);
        this.pointsPanel.setOnClickListener(this);
        // The layout's own visibility is kept elsewhere; onCountryCodeEvent can later show or hide
        // the button when the region result arrives.
        if (IndianMemberHelper.getInstance().isInIndia()) {
            this.accountSettingsButton.setVisibility(View.VISIBLE);
        }

        // Scale the member card to 984/1080 of the screen width
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.memberCardView.getLayoutParams();
        // Scales the card so it fills 984/1080 of the screen width, using the layout's fixed pixel
        // width as the base. For example, with lp.width 984 a 1080 px screen gives scale 1.0 and a
        // 1440 px screen gives 1312/984, about 1.33.
        float scale = (float)DensityUtils.getScreenWidth(this.getActivity()) * 984.0F / 1080.0F / (float)lp.width;
        this.memberCardView.setScaleX(scale);
        this.memberCardView.setScaleY(scale);
        this.historyList.setHasFixedSize(true);
        int listPadding = this.getResources().getDimensionPixelSize(com.ixlalor.membership.sdk.R.dimen.oneplus_contorl_padding_space2);
        // Orientation 0 is RecyclerView's horizontal layout, so the history is a single scrolling
        // row; the item decoration adds listPadding between items.
        this.historyList.setLayoutManager(new LinearLayoutManager(this.getContext(), 0, false));
        this.historyList.addItemDecoration(new SpacingItemDecoration(0, listPadding));
        // The adapter shares displayItems and the display cap with the fragment; showItems fills
        // the list and only notifies.
        this.displayAdapter = AlbumAdapter.createForDisplayItems(this.getContext(), this.displayItems, this.maxDisplayCount);
        this.displayAdapter.setListener(new AlbumAdapter.SelectionListener<DisplayItem>() {
            @Override
            public void onMoreClick() {
                Intent intent = new Intent(OPMineFragment.this.getContext(), OPVODHistoryActivity.class);
                OPMineFragment.this.startActivity(intent);
            }

            @Override
            public void onItemClick(DisplayItem deviceAlbum, View view, int position) {
                // With a device connected, the first tap on an item selects it and starts playback
                // prep, and a second tap on the selected item plays it. Without a connection,
                // every tap sends the user to choose a device.
                if (OPMineFragment.this.devicePresenter.isConnected()) {
                    if (OPMineFragment.this.displayAdapter.isSelected(position)) {
                        OPMineFragment.this.devicePresenter.playDisplayItem(deviceAlbum);
                    } else {
                        OPMineFragment.this.displayAdapter.setSelectedPosition(position);
                        OPMineFragment.this.devicePresenter.startPlayDisplayItem(deviceAlbum);
                    }
                } else {
                    Intent intent = new Intent(OPMineFragment.this.getContext(), OPChangeDeviceActivity.class);
                    OPMineFragment.this.startActivity(intent);
                }

            }

            @Override
            public void onEmptyClick() {
            }

            @Override
            public void onSelectionChanged(RecyclerView.Adapter recyclerItem, int position) {
            }
        });
        this.historyList.setAdapter(this.displayAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration and presenter attachment made in onActivityCreated.
        // Nulling devicePresenter makes refreshPresenters skip it afterwards.
        EventBus.getDefault().unregister(this);
        if (this.devicePresenter != null) {
            this.devicePresenter.detachView();
            this.devicePresenter = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops account callbacks once the views they would write to are gone.
        AccountUtils.getInstance().removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d("OPMineFragment", "####hidden is " + hidden);
        // Showing the fragment starts polling and refreshes the mini-TV and feedback sections,
        // matching the delayed check in onStart. Hiding stops polling and clears the row
        // selection.
        this.setVisibleToUser(!hidden);
        if (!hidden) {
            if (this.isNotOPMiniTv()) {
                this.miniTvContainer.setVisibility(View.VISIBLE);
                this.refreshPresenters();
            } else {
                this.miniTvContainer.setVisibility(View.GONE);
            }

            if (this.isFeedbackSupported()) {
                this.feedbackContainer.setVisibility(View.VISIBLE);
            } else {
                this.feedbackContainer.setVisibility(View.GONE);
            }
        } else if (this.displayAdapter != null) {
            // -1 clears the selection, so after the page is hidden the next tap on an item selects
            // it again instead of playing it.
            this.displayAdapter.setSelectedPosition(-1);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the selection on stop makes the two-tap select-then-play sequence start over
        // when the user comes back.
        if (this.displayAdapter != null) {
            this.displayAdapter.setSelectedPosition(-1);
        }

    }

    private boolean isFeedbackSupported() {
        // False when no device is connected, so the feedback entry is hidden until a capable
        // device appears.
        return this.presenter.getConnectedDevice() != null && this.presenter.getConnectedDevice().isSupportFeedBack();
    }

    private boolean isNotOPMiniTv() {
        // True only in the India region with a connected device that is not a mini TV; only then
        // is the history row shown and refreshed.
        return IndianMemberHelper.getInstance().isInIndia() && this.presenter.getConnectedDevice() != null && !this.presenter.getConnectedDevice().isOPMiniTV();
    }

    private void showNormalMemberCard(RccMemberTvCardModel data) {
        this.summaryText.setText(data.getSummary());
        this.salePriceText.setText(data.getSalePriceText());
        this.priceUnitText.setText(data.getPriceUnitText());
        this.oriPriceText.setText(data.getOriPriceText());
        this.cardTitleText.setText(data.getTitle());
        // CenterCrop fills the card background; the default card drawable shows until the image
        // arrives.
        RequestOptions options = RequestOptions.bitmapTransform(new CenterCrop()).priority(Priority.HIGH).placeholder(R.drawable.oneplus_bg_card_default);
        final long startTime = System.currentTimeMillis();
        com.bumptech.glide.Glide.with(this).load(data.getBgImage()).apply(options).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its normal failure handling, leaving the
                // placeholder in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // Only timing is logged; for example, 1500 ms gives "1.5s". Returning false lets
                // Glide still set the drawable on bgImage.
                float time = (float)(System.currentTimeMillis() - startTime) / 1000.0F;
                TvLog.logDebug("OPMineFragment", "####RCC BG used time: " + time + "s");
                return false;
            }
        }).into(this.bgImage);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.summaryText.getLayoutParams();
        // The normal card puts the summary lower (156.57 dp) than the member card (115.43 dp), so
        // each layout sets its own margin on the shared view.
        params.topMargin = DensityUtils.dp2px(this.getActivity(), 156.57F);
        this.summaryText.setLayoutParams(params);
        this.pointsPanel.setVisibility(View.GONE);
        this.normalMemberPanel.setVisibility(View.VISIBLE);
        // The number and expiry views use INVISIBLE rather than GONE, so they keep their space and
        // the card layout does not shift between the two card types.
        this.numberText.setVisibility(View.INVISIBLE);
        this.oriPriceText.setGravity(Gravity.CENTER_VERTICAL);
        this.priceUnitText.setVisibility(View.VISIBLE);
        this.statusTagText.setVisibility(View.VISIBLE);
        this.expireDateText.setVisibility(View.INVISIBLE);
        this.expireText.setVisibility(View.INVISIBLE);
        this.expireIcon.setVisibility(View.INVISIBLE);
    }

    private void showRccMemberCard(RccMemberTvCardModel data) {
        this.expireIcon.setVisibility(View.VISIBLE);
        this.expireText.setVisibility(View.VISIBLE);
        this.expireDateText.setVisibility(View.VISIBLE);
        this.expireText.setText(data.getExpireChar());
        // Expire status 2 colors both expiry texts with the alert color; any other status uses the
        // translucent white.
        if (data.getExpireStatus() == 2) {
            this.expireText.setTextColor(Color.parseColor("#EB0028"));
            this.expireDateText.setTextColor(Color.parseColor("#EB0028"));
        } else {
            this.expireText.setTextColor(Color.parseColor("#99FFFFFF"));
            this.expireDateText.setTextColor(Color.parseColor("#99FFFFFF"));
        }

        // getExpire is used as epoch milliseconds. A fixed UK locale gives a two-digit day, an
        // English short month name and a four-digit year, whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
        String time = format.format(new Date(data.getExpire()));
        this.expireDateText.setText(time);
        RequestOptions options = RequestOptions.bitmapTransform(new CenterCrop()).priority(Priority.HIGH).placeholder(R.drawable.oneplus_bg_card_default);
        final long startTime = System.currentTimeMillis();
        com.bumptech.glide.Glide.with(this).load(data.getBgImage()).apply(options).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                float time = (float)(System.currentTimeMillis() - startTime) / 1000.0F;
                TvLog.logDebug("OPMineFragment", "####RCC BG used time: " + time + "s");
                return false;
            }
        }).into(this.bgImage);
        this.cardTitleText.setText(data.getTitle());
        this.summaryText.setText(data.getSummary());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.summaryText.getLayoutParams();
        // Shares the summary view with the normal card, so this margin must be reset every time a
        // card is shown.
        params.topMargin = DensityUtils.dp2px(this.getActivity(), 115.43F);
        this.summaryText.setLayoutParams(params);
        this.numberText.setText(data.getNumberText());
        this.numberText.setVisibility(View.VISIBLE);
        this.normalMemberPanel.setVisibility(View.INVISIBLE);
        this.statusTagText.setVisibility(View.GONE);
        this.priceUnitText.setVisibility(View.GONE);
        // Points only appear for member accounts when the member UI is enabled; otherwise the
        // panel keeps whatever visibility it had before.
        if (IndianMemberHelper.getInstance().isIndianMemberVisible()) {
            this.pointsPanel.setVisibility(View.VISIBLE);
        }

    }

    public void setVisibleToUser(boolean visible) {
        // Turning visible loads the remote state at once, then clears any pending poll before
        // scheduling the next one, so only one polling chain is ever queued. Turning hidden only
        // clears the queue.
        ConnectAnalytics.getInstance().traceMineFragmentExposure(visible);
        Log.d("OPMineFragment", "####minefragment visibility is " + visible);
        if (visible) {
            this.loadRcState(true);
            this.handler.removeCallbacksAndMessages((Object)null);
            this.handler.postDelayed(this.refreshTask, 5000L);
        } else {
            this.handler.removeCallbacksAndMessages((Object)null);
        }

        // Set after scheduling, but the first poll runs five seconds later, so refreshTask already
        // sees the new value.
        this.visibleToUser = visible;
    }

    // Re-queries the remote control state every 5 seconds while the page is visible
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Each run schedules the next only while visibleToUser is true, so the chain ends by
            // itself once the page is hidden even if a callback slipped past removal.
            OPMineFragment.this.loadRcState(true);
            if (OPMineFragment.this.visibleToUser) {
                OPMineFragment.this.handler.postDelayed(OPMineFragment.this.refreshTask, 5000L);
            }

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops the five-second polling when the fragment leaves the foreground; onStart restarts
        // it if the fragment is not hidden.
        this.setVisibleToUser(false);
        TvLog.logDebug("OPMineFragment", "on pause");
        this.handler.removeCallbacksAndMessages((Object)null);
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to analytics before the switch, including clicks that end early
        // on the network check.
        ConnectAnalytics.getInstance().traceRccCardClick(v);
        switch (v.getId()) {
            case R.id.account_settings:
                // Both the login and settings paths need the network, so being offline only shows
                // a throttled toast.
                boolean network = NetworkUtil.getInstance().isNetworkConnected(this.getContext());
                if (!network) {
                    ToastUtils.showToastThrottled(this.getString(R.string.no_network_available));
                    return;
                }

                if (this.loggedIn) {
                    OPAuth.startAccountSettingsActivity(this.getActivity());
                } else {
                    AccountUtils.getInstance().requestAccountLogin();
                }
                break;
            case R.id.feedback_layout:
                if (!this.devicePresenter.isConnected()) {
                    Intent intent = new Intent(this.getContext(), OPChangeDeviceActivity.class);
                    this.startActivity(intent);
                } else {
                    Intent intent = new Intent(this.getContext(), OPFeedbackActivity.class);
                    this.startActivity(intent);
                    ConnectAnalytics.traceConnectFeedback();
                }
                break;
            case R.id.rc_connect_state_layout:
                // A tap with a connection asks for a non-quiet refresh, which is the only path
                // where states 2 and 3 show the battery-change dialog.
                if (!this.presenter.isConnected()) {
                    ToastUtils.showToastResource(R.string.already_disconnected);
                    Intent intent = new Intent(this.getActivity(), OPChangeDeviceActivity.class);
                    this.startActivity(intent);
                } else {
                    this.loadRcState(false);
                }
                break;
            case R.id.rcc_coins_layout:
                boolean result = NetworkUtil.getInstance().isNetworkConnected(this.getContext());
                if (!result) {
                    ToastUtils.showToastThrottled(this.getString(R.string.no_network_available));
                    return;
                }

                // userPoints is set only by onPointsLoaded, so a tap before points have loaded
                // does nothing.
                if (this.userPoints == null) {
                    return;
                }

                // Opens the points page in the membership SDK with the account's auth token, so
                // accountInfo must already have been set by onAccountInfoChanged.
                MemberIntentParams intentParam = (new MemberIntentParams.Builder()).setUrl(this.userPoints.getPointPage()).setToken(this.accountInfo.getAuthToken()).build();
                OPMemberAgent.getInstance().loadCommonActivity(this.getActivity(), intentParam);
                ToastUtils.showToastThrottled("rcc_coins_layout clicked: " + this.userPoints.getPointPage());
                break;
            case R.id.scan_btn:
                Intent scanIntent = new Intent(this.getActivity(), CaptureActivity.class);
                // Request code 100 is the one onActivityResult checks to show the scanned text.
                this.startActivityForResult(scanIntent, 100);
                break;
            case R.id.settings:
                Intent settingsIntent = new Intent(this.getActivity(), OPSettingsActivity.class);
                // The start_mode extra tells OPSettingsActivity how to open.
                settingsIntent.putExtra("start_mode", 1);
                this.startActivity(settingsIntent);
                break;
            case R.id.value_benefits_layout:
                boolean onlyToast = NetworkUtil.getInstance().isNetworkConnected(this.getContext());
                if (!onlyToast) {
                    ToastUtils.showToastThrottled(this.getString(R.string.no_network_available));
                    return;
                }

                // While an account fetch or a card load is in flight, the tap only shows a toast,
                // so the user cannot open the benefit page with a token or card that is about to
                // change.
                if (AccountUtils.getInstance().isRequesting()) {
                    ToastUtils.showToastThrottled("Please try later");
                    return;
                }

                if (this.memberLoading) {
                    ToastUtils.showToastThrottled("Please try later");
                    return;
                }

                // After a failed card load, the tap starts a new request (with a token if logged
                // in, otherwise null) and sets memberLoading, so further taps are refused until
                // onMemberCardLoaded answers.
                if (this.needsRetry) {
                    this.needsRetry = false;
                    this.memberLoading = true;
                    if (this.accountInfo.isLogin()) {
                        this.presenter.loadMemberCardInfo(this.accountInfo.getAuthToken());
                    } else {
                        this.presenter.loadMemberCardInfo((String)null);
                    }
                    ToastUtils.showToastThrottled("Please try later");
                } else {
                    // Uses the benefit page of the last loaded card with the current token; this
                    // relies on memberCardModel and accountInfo having been set by earlier
                    // callbacks.
                    MemberIntentParams params = (new MemberIntentParams.Builder()).setUrl(this.memberCardModel.getBenefitPage()).setToken(this.accountInfo.getAuthToken()).build();
                    OPMemberAgent.getInstance().loadCommonActivity(this.getActivity(), params);
                }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TvLog.logDebug("OPMineFragment", "onActivityResult:requestCode" + requestCode + " resultCode:" + resultCode);
        // Only a successful scan, result code -1 (Activity.RESULT_OK), for request 100 is handled;
        // the scanned text from the SCAN_RESULT extra is shown as a toast.
        if (requestCode == 100 && resultCode == -1) {
            if (data != null) {
                ToastUtils.showToastThrottled(data.getStringExtra("SCAN_RESULT"));
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 106 && grantResults.length >= 1) {
            int grantResult = grantResults[0];
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        TvLog.logDebug("OPMineFragment", "onStart");
        // A hidden fragment does not poll on start; onHiddenChanged starts polling when it is
        // shown.
        if (!this.isHidden()) {
            this.setVisibleToUser(true);
        }

        // Delayed by 500 ms, likely so the presenter's connected-device state is ready. It decides
        // the mini-TV row and feedback entry the same way onHiddenChanged does.
        this.historyList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (OPMineFragment.this.isNotOPMiniTv()) {
                    OPMineFragment.this.miniTvContainer.setVisibility(View.VISIBLE);
                    OPMineFragment.this.refreshPresenters();
                } else {
                    OPMineFragment.this.miniTvContainer.setVisibility(View.GONE);
                }

                if (OPMineFragment.this.isFeedbackSupported()) {
                    OPMineFragment.this.feedbackContainer.setVisibility(View.VISIBLE);
                } else {
                    OPMineFragment.this.feedbackContainer.setVisibility(View.GONE);
                }

            }
        }, 500L);
    }

    private void showLoggedOutState() {
        // Resets the header to the logged-out text and default avatar and hides points. The scan
        // button's visibility is not restored here.
        this.userNameText.setText(R.string.log_into_account);
        this.emailText.setText(R.string.description_empty);
        this.pointsPanel.setVisibility(View.GONE);
        this.expireIcon.setVisibility(View.INVISIBLE);
        Drawable avatar = this.getResources().getDrawable(R.drawable.oneplus_small_img_defult_header, null);
        this.avatarImage.setImageDrawable(avatar);
    }

    @Override
    public void onVipEmpty() {
        ToastUtils.showToastResource(R.string.empty_vip_info);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onCountryCodeEvent(NetworkUtil.RegionQueriedEvent event) {
        TvLog.logDebug("OPMineFragment", "country code change");
        // Delivered on the main thread, so the button can be toggled directly once the region
        // query finishes.
        if (IndianMemberHelper.getInstance().isInIndia()) {
            this.accountSettingsButton.setVisibility(View.VISIBLE);
        } else {
            this.accountSettingsButton.setVisibility(View.GONE);
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onWifiStateChangeEvent(NetStateChangeEvent event) {
        TvLog.logDebug("OPMineFragment", "onWifiStateChangeEvent, enabled=" + event.enabled);
        // Only a network that becomes enabled triggers a refresh, and it passes true to
        // fetchAccountInfo.
        if (event.enabled) {
            TvLog.logDebug("OPMineFragment", "####onWifiStateChangeEvent");
            this.refreshAccountInfo(true);
        }

    }

    @Override
    public void onPointsLoaded(UserPoints data) {
        // Points are shown only when the member UI is enabled and a logged-in account has data;
        // any other combination hides the panel.
        if (!IndianMemberHelper.getInstance().isIndianMemberVisible()) {
            TvLog.logDebug("OPMineFragment", "NOT IN INDIA,DO NOT DISPLAY USER POINTS");
        } else if (data != null && this.accountInfo.isLogin()) {
            this.pointsPanel.setVisibility(View.VISIBLE);
            if (this.accountInfo != null && this.accountInfo.isLogin()) {
                this.pointsPanel.setVisibility(View.VISIBLE);
            }

            // Stored for the coins-panel click, which needs the point page URL.
            this.userPoints = data;
            this.pointsText.setText(String.valueOf(data.getAmount()));
        } else {
            this.pointsPanel.setVisibility(View.GONE);
        }

    }

    private void showBatteryWarningDialog() {
        // The guard stops several non-quiet updates from stacking dialogs; it is cleared again on
        // confirm or cancel.
        if (!this.batteryDialogShown) {
            (new OPAlertDialog.Builder(this.getContext())).setTitle(this.getString(R.string.device_battery_change)).setMessage(this.getString(R.string.description_sound_bar_change)).setPositiveButton(R.string.oneplus_popup_button_confirm, (dialog, which) -> {
                this.onBatteryDialogClick(dialog, which);
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    OPMineFragment.this.batteryDialogShown = false;
                }
            }).setCancelable(true).create().show();
            // Set after show() so the guard holds until one of the two dialog callbacks resets it.
            this.batteryDialogShown = true;
        }
    }

    @Override
    public void onLoginRequired() {
    }

    @Override
    public void onAccountInfoChanged(OPAccountInfo2 accountInfo) {
        Log.d("OPMineFragment", "####onAccountChange login: " + accountInfo.isLogin());
        // Stored first because click handlers and onPointsLoaded read the token and login state
        // from this field.
        this.accountInfo = accountInfo;
        if (accountInfo.isLogin()) {
            // Marked as loading even when the member UI is disabled and no request is sent.
            this.memberLoading = true;
            if (IndianMemberHelper.getInstance().isIndianMemberVisible()) {
                this.presenter.loadMemberCardInfo(accountInfo.getAuthToken());
            }

            this.userNameText.setText(accountInfo.getUserName());
            this.emailText.setText(accountInfo.getEmail());
            this.loadAvatar(accountInfo.getAvatar());
            this.loggedIn = true;
            // The scan button is hidden for logged-in accounts.
            this.scanButton.setVisibility(View.GONE);
        } else {
            this.loggedIn = false;
            this.showLoggedOutState();
            if (IndianMemberHelper.getInstance().isIndianMemberVisible()) {
                this.presenter.loadMemberCardInfo((String)null);
            }
        }

    }

    @Override
    public void onMemberCardLoaded(RccMemberTvCardModel data) {
        // A null result hides the whole membership card.
        if (data == null) {
            Log.d("OPMineFragment", "####NO DATA RETURN");
            this.memberCardView.setVisibility(View.GONE);
        } else {
            this.memberCardModel = data;
            this.memberLoading = false;
            if (data.isError()) {
                // An error result keeps the previous card content on screen and sets the retry
                // flag for the next tap.
                this.needsRetry = true;
                TvLog.logDebug("OPMineFragment", "####GettingRccInfoError");
            } else {
                // The card is made visible only when online and the member UI is enabled;
                // otherwise its current visibility is kept even though the content below is still
                // updated.
                if (NetworkUtil.getInstance().isNetworkConnected(this.getContext()) && IndianMemberHelper.getInstance().isIndianMemberVisible()) {
                    TvLog.logDebug("OPMineFragment", "####RCC card visible");
                    this.memberCardView.setVisibility(View.VISIBLE);
                }

                // A member status of 2 selects the member layout with its expiry date and number;
                // any other value shows the normal card with prices.
                if (data.getMemberStatus() == 2.0F) {
                    TvLog.logDebug("OPMineFragment", "####RCC MEMBER");
                    this.showRccMemberCard(data);
                } else {
                    TvLog.logDebug("OPMineFragment", "####NORMAL MEMBER");
                    this.showNormalMemberCard(data);
                }

            }
        }
    }

    @Override
    public void onVipLoaded(VipInfo data) {
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // canScrollVertically(-1) is true once the content has moved away from the top, so the
        // toolbar gets a shadow only while content is scrolled under it.
        if (v.canScrollVertically(-1)) {
            this.toolbar.setElevation(this.getResources().getDimension(com.ixlalor.membership.sdk.R.dimen.oneplus_contorl_shadow_z5));
        } else {
            this.toolbar.setElevation(0.0F);
        }

    }
}
