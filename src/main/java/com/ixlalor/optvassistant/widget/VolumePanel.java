/*
 * Popup volume control that forwards changes to a presenter. init must run before any other
 * method, since it creates the popup and wires the seek bar, the mute icon, key handling and the
 * touch interceptor. Every interaction restarts a 3-second auto-dismiss. One Handler carries three
 * delayed messages: what 0 dismisses the popup, 2 sends a dragged volume to the presenter after
 * 100 ms, and 3 applies the latest reported volume 300 ms after a key action 1. currentVolume is
 * the value key presses step from, and pendingVolume is the last value reported or dragged.
 * tracking stops outside updates from moving the bar while the user interacts.
 */
package com.ixlalor.optvassistant.widget;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.ui.fragment.OPRemoteFragment;
import com.ixlalor.optvassistant.ui.presenter.ControlDevPresenter;

public class VolumePanel {
    private View anchorView;
    private ImageView iconView;
    private PopupWindow popupWindow;
    private ControlDevPresenter presenter;
    private SeekBar seekBar;
    private boolean tracking = false;
    private int currentVolume;
    private int pendingVolume;

    /**
     * With no Looper argument, the Handler binds to the thread that constructs the panel, so that
     * thread needs a Looper.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismiss();
                    break;
                case 2:
                    // msg.obj holds the boxed volume posted by setVolume; parsing its string form
                    // gives the int back.
                    presenter.setVolume(Integer.parseInt(msg.obj.toString()));
                    break;
                case 3:
                    applyPendingVolume();
                    break;
            }
        }
    };

    public void init(OPRemoteFragment fragment,
                     ControlDevPresenter controlDevPresenter,
                     View anchor) {
        presenter = controlDevPresenter;
        anchorView = anchor;
        View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.popup_volume, null);
        seekBar = contentView.findViewById(R.id.seekbar);
        iconView = contentView.findViewById(R.id.volume_icon);
        // The 0 to 100 range matches the cap used in volumeUp.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so programmatic setProgress calls from updates or
                // key steps do not send the volume again.
                if (fromUser) {
                    Log.d("OpVolumePanel", "set " + progress);
                    // Both fields follow the drag, so a later key step starts from the dragged
                    // value and a pending apply does not snap back.
                    pendingVolume = progress;
                    currentVolume = progress;
                    // Sent with a delay, so a burst of drag events collapses into one presenter
                    // call 100 ms after the last one.
                    setVolume(progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                VolumePanel.this.tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ConnectAnalytics.traceVolumeBarDrag();
                VolumePanel.this.tracking = false;
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectAnalytics.traceMuteClick();
                presenter.mute();
            }
        });
        // Created focusable, so key events reach the content view's listener below.
        popupWindow = new PopupWindow(contentView, -2, -2, true);
        popupWindow.setAnimationStyle(R.style.OPSidebarAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key, handled or not, restarts the auto-dismiss timer.
                resetHideTimer();
                switch (event.getAction()) {
                    case 0:
                        // tracking holds off updateVolume during the press, and for the two volume
                        // keys any queued apply is cancelled, so the bar does not jump back
                        // mid-press.
                        VolumePanel.this.tracking = true;
                        switch (keyCode) {
                            case 24:
                                volumeUp();
                                handler.removeMessages(3);
                                return true;
                            case 25:
                                volumeDown();
                                handler.removeMessages(3);
                                return true;
                            default:
                                // On action 0, other keys return false so that the system can
                                // handle them.
                                return false;
                        }
                    case 1:
                        VolumePanel.this.tracking = false;
                        // After this action the latest reported volume is applied 300 ms later,
                        // unless another handled key press cancels it first.
                        handler.sendEmptyMessageDelayed(3, 300);
                        break;
                }
                return false;
            }
        });
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetHideTimer();
                // Returns false so touches still reach the popup; intercepting them serves only to
                // restart the timer.
                return false;
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setInitialVolume(int volume) {
        Log.d("OpVolumePanel", "init " + volume);
        // Seeds the value that key presses step from.
        currentVolume = volume;
        setSeekBarProgress(volume);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show() {
        if (!isShowing()) {
            // Focus is requested so that key events go to the content view's listener.
            popupWindow.showAtLocation(anchorView, 8388627, 20, 0);
            popupWindow.getContentView().requestFocus();
        }
        // The timer restarts even if the popup is already showing, so repeated show calls keep it
        // open.
        resetHideTimer();
    }

    public void setIcon(int id) {
        iconView.setImageResource(id);
    }

    public void updateVolume(int volume) {
        // The value is always stored, but the bar moves only when not tracking; otherwise the
        // value waits for applyPendingVolume.
        pendingVolume = volume;
        if (!tracking) {
            setSeekBarProgress(volume);
        }
    }

    private void resetHideTimer() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    private void setSeekBarProgress(int volume) {
        // The animated overload exists only from API 24 (N); on older versions the bar jumps
        // without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(volume, true);
        } else {
            seekBar.setProgress(volume);
        }
    }

    private void applyPendingVolume() {
        // currentVolume is overwritten too, so the next key step starts from the reported value.
        currentVolume = pendingVolume;
        setSeekBarProgress(currentVolume);
    }

    private void setVolume(int volume, boolean now) {
        if (now) {
            // A queued delayed send is removed on both paths, so an immediate key step is never
            // followed by an older dragged value.
            handler.removeMessages(2);
            presenter.setVolume(volume);
        } else {
            handler.removeMessages(2);
            Message msg = handler.obtainMessage(2, volume);
            handler.sendMessageDelayed(msg, 100);
        }
        // The icon follows the volume just requested: muted at 0, unmuted otherwise.
        setIcon(volume == 0 ? R.drawable.audio_muted : R.drawable.audio_unmuted);
    }

    private void volumeDown() {
        ConnectAnalytics.traceVolumeClick();
        // At zero, a down press calls unmute(false) instead of stepping, just as up calls
        // unmute(true).
        if (currentVolume == 0) {
            presenter.unmute(false);
        } else if (currentVolume > 0) {
            // Example: at 37 a press sets 36, moves the bar and sends 36 at once, with no 100 ms
            // delay.
            currentVolume--;
            setSeekBarProgress(currentVolume);
            setVolume(currentVolume, true);
        }
    }

    private void volumeUp() {
        ConnectAnalytics.traceVolumeClick();
        if (currentVolume == 0) {
            presenter.unmute(true);
        } else if (currentVolume < 100) {
            currentVolume++;
            setSeekBarProgress(currentVolume);
            setVolume(currentVolume, true);
        }
    }
}
