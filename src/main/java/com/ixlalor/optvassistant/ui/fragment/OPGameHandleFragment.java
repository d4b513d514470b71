/*
 * Turns an on-screen gamepad into key events for a remote device, all sent through one
 * RemoteControlPresenter. onCreate gets the system vibrator and gives it to the presenter;
 * onCreateView then builds a d-pad joystick and an analog joystick around the same presenter and
 * vibrator and pins them to the bottom corners of the layout root. It also wires each
 * GamepadButton from the layout so that a press sends ACTION_DOWN and a release sends ACTION_UP
 * for that button's key code. Presses also report a fixed numeric control code to
 * ConnectAnalytics, and the connection callbacks only log.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseFragment;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.DeviceSelectListener;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.ui.presenter.RemoteControlPresenter;
import com.ixlalor.optvassistant.utils.UnitUtils;
import com.ixlalor.optvassistant.widget.GamepadButton;
import com.ixlalor.optvassistant.widget.joystick.AnalogJoystick;
import com.ixlalor.optvassistant.widget.joystick.DpadJoystick;
import com.ixlalor.optvassistant.widget.joystick.TouchView;
import com.ixlalor.tv.util.TvLog;

public class OPGameHandleFragment extends BaseFragment<DeviceSelectListener,
        RemoteControlPresenter> implements View.OnClickListener, DeviceSelectListener {
    private static final String TAG = "OPGameHandleFragment";
    /**
     * System vibrator shared by the presenter and both joysticks. It stays null until onCreate
     * runs, so onCreateView depends on onCreate having come first.
     */
    private Vibrator vibrator;
    /**
     * Puts no arguments into a bundle, so the fragment needs no saved state to be rebuilt.
     */
    public static OPGameHandleFragment newInstance() {
        return new OPGameHandleFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TvLog.logDebug(TAG, "onActivityCreated");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvLog.logDebug(TAG, "onCreate " + savedInstanceState);
        // getContext() is non-null here because onCreate runs only after the fragment is attached.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The presenter must already exist at this point. The same vibrator instance goes to the
        // joysticks in onCreateView, so all haptics share one service handle.
        presenter.setVibrator(vibrator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The cast requires the base class to return a RelativeLayout root, because both joysticks
        // are placed below with RelativeLayout rules; any other root type throws
        // ClassCastException.
        RelativeLayout root = (RelativeLayout) super.onCreateView(inflater, container,
                savedInstanceState);

        // The joystick is built around the same presenter as the buttons, so its movement goes out
        // over the same channel as the key taps.
        DpadJoystick dpadJoystick = new DpadJoystick(presenter);
        dpadJoystick.setVibrator(vibrator);
        TouchView dpadView = dpadJoystick.createView(getContext());
        // Wrap-content size, pinned to the bottom-left corner with 13 dp margins. dpToPx converts
        // these to pixels for the screen density.
        RelativeLayout.LayoutParams dpadLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dpadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dpadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dpadLayoutParams.leftMargin = (int) UnitUtils.dpToPx(getContext(), 13);
        dpadLayoutParams.bottomMargin = (int) UnitUtils.dpToPx(getContext(), 13);
        root.addView(dpadView, dpadLayoutParams);

        AnalogJoystick analogJoystick = new AnalogJoystick(presenter);
        analogJoystick.setVibrator(vibrator);
        TouchView analogView = analogJoystick.createView(getContext());
        RelativeLayout.LayoutParams analogLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        analogLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        analogLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Right-aligned, but held 250 dp in from the right edge rather than flush against it; the
        // bottom margin matches the d-pad's 13 dp.
        analogLayoutParams.rightMargin = (int) UnitUtils.dpToPx(getContext(), 250);
        analogLayoutParams.bottomMargin = (int) UnitUtils.dpToPx(getContext(), 13);
        root.addView(analogView, analogLayoutParams);

        // Every id looked up below must exist in the layout from getLayoutId. findViewById returns
        // null for a missing id, and the setActionListener call on it would then throw
        // NullPointerException.
        GamepadButton btnA = root.findViewById(R.id.button_a);
        GamepadButton btnB = root.findViewById(R.id.button_b);
        GamepadButton btnX = root.findViewById(R.id.button_x);
        GamepadButton btnY = root.findViewById(R.id.button_y);
        GamepadButton btnL1 = root.findViewById(R.id.button_l1);
        GamepadButton btnL2 = root.findViewById(R.id.button_l2);
        GamepadButton btnR1 = root.findViewById(R.id.button_r1);
        GamepadButton btnR2 = root.findViewById(R.id.button_r2);
        GamepadButton btnDpadLeft = root.findViewById(R.id.dpad_left);
        GamepadButton btnDpadRight = root.findViewById(R.id.dpad_right);
        GamepadButton btnDpadUp = root.findViewById(R.id.dpad_up);
        GamepadButton btnDpadDown = root.findViewById(R.id.dpad_down);
        GamepadButton btnStart = root.findViewById(R.id.button_start);
        GamepadButton btnSelect = root.findViewById(R.id.button_select);
        // Closing the game pad finishes the whole host activity; it does not just remove this
        // fragment.
        root.findViewById(R.id.btn_close_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Button A is the only button whose release goes through sendTapWithFeedback with a false
        // flag; all the others use plain sendTap on release.
        btnA.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTapWithFeedback(KeyEvent.KEYCODE_BUTTON_A,
                        KeyEvent.ACTION_UP, false);
            }

            @Override
            public void onPress(int pressCount) {
                // Each press sends a down event and the matching release sends an up event, so the
                // receiver sees the button as held for as long as the finger stays on it.
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);

                // Code 9 is passed unchanged; B, X and Y report the same code.
                ConnectAnalytics.traceGamepadPanelControl(9);
            }
        });

        btnB.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.ACTION_UP);
            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(9);
            }
        });


        btnX.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.ACTION_UP);
            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(9);
            }
        });


        btnY.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.ACTION_UP);
            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(9);
            }
        });

        // The shoulder buttons follow the same down-on-press, up-on-release pattern, but each
        // reports its own analytics code (L1 0, R1 3, L2 1, R2 2).
        btnL1.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.ACTION_UP);
            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(0);
            }
        });

        btnR1.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.ACTION_UP);
            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(3);
            }
        });

        btnL2.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.ACTION_UP);
            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(1);
            }
        });

        btnR2.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.ACTION_UP);
            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(2);
            }
        });

        // All four d-pad buttons report analytics code 8. These key events are separate from the
        // touch-driven DpadJoystick added above.
        btnDpadLeft.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);

            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(8);
            }
        });

        btnDpadRight.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);

            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(8);
            }
        });

        btnDpadUp.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);

            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(8);
            }
        });

        btnDpadDown.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);

            }

            @Override
            public void onPress(int pressCount) {
                presenter.sendTap(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);

                ConnectAnalytics.traceGamepadPanelControl(8);
            }
        });

        btnSelect.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.ACTION_UP);

            }

            @Override
            public void onPress(int pressCount) {
                // GamepadButton may call onPress more than once for a single hold, with a higher
                // pressCount each time. Only the call with count 0 sends ACTION_DOWN and logs, so
                // Select yields exactly one down per release. The face and shoulder buttons, by
                // contrast, send a down on every call.
                if (pressCount == 0) {
                    presenter.sendTap(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.ACTION_DOWN);

                    ConnectAnalytics.traceGamepadPanelControl(5);
                }
            }
        });
        // Start uses the same first-press-only rule as Select, with analytics code 4.
        btnStart.setActionListener(new GamepadButton.OnActionListener() {
            @Override
            public void onRelease() {
                presenter.sendTap(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_UP);
            }

            @Override
            public void onPress(int pressCount) {
                if (pressCount == 0) {
                    presenter.sendTap(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_DOWN);

                    ConnectAnalytics.traceGamepadPanelControl(4);
                }
            }
        });


        return root;
    }

    /**
     * This layout must contain every button id and the close button looked up in onCreateView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_op_gamehandle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Visibility changes are only logged; buttons and joysticks are not paused while the fragment
     * is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "hidden is " + hidden);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each fragment instance gets its own RemoteControlPresenter, so the vibrator is set on that
     * instance only.
     */
    @Override
    protected RemoteControlPresenter createPresenter() {
        return new RemoteControlPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        TvLog.logDebug(TAG, "onStart");

    }

    /**
     * Connection events only log. The controls keep sending taps whatever the connection state.
     */
    @Override
    public void onConnectSuccess(OPTVDevice opTvDevice) {
        TvLog.logDebug(TAG, "onConnectSuccess");
    }
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDisconnect() {
        TvLog.logDebug(TAG, "onDisconnect");

    }
}
