/*
 * Forwards remote-control input from a view to the shared ControlModel and reports the current
 * device's connection state back to a DeviceSelectListener. attachView registers the presenter as
 * a device listener and requests a device refresh, and detachView unregisters it. A tap can be
 * followed by a short vibration through a Vibrator supplied from outside.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.os.Vibrator;
import android.view.MotionEvent;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.DeviceSelectListener;

public class RemoteControlPresenter extends BasePresenter<DeviceSelectListener> {
   /**
    * Set when onRefresh sees a connected device, and cleared when it sees a disconnected one.
    */
   private boolean connected = false;
   private ControlApi remoteManager;
   private Vibrator vibrator;

   public RemoteControlPresenter() {
      this.remoteManager = ControlModel.getInstance();
   }

   private void vibrate(long durationMs) {
      Vibrator currentVibrator = this.vibrator;
      if (currentVibrator != null) {
         currentVibrator.vibrate(durationMs);
      }
   }

   @Override
   public void attachView(DeviceSelectListener view) {
      super.attachView(view);
      this.remoteManager.addDeviceListener(this);
      // The presenter is registered first, so a refresh result can reach its onRefresh.
      this.remoteManager.refreshDevice();
   }

   @Override
   public void detachView() {
      super.detachView();
      this.remoteManager.removeDeviceListener(this);
   }

   public void onMotionEvent(MotionEvent event) {
      this.remoteManager.dispatchEvent(event);
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onRefresh() {
      OPTVDevice device = this.remoteManager.getCurrentDevice();
      // Nothing is reported without a view or a current device. A disconnected device always
      // triggers onDisconnect, even if it was never seen connected.
      if (this.isViewAttached() && device != null) {
         if (device.isConnected()) {
            this.getView().onConnectSuccess(device);
            this.connected = true;
         } else {
            if (this.connected) {
               this.connected = false;
            }

            this.getView().onDisconnect();
         }

      }
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   public void onTouchEvent(MotionEvent event) {
      this.remoteManager.dispatchTouch(event);
   }

   public void sendTap(int x, int y) {
      // A plain tap vibrates for 50 ms. The vibration is skipped while no Vibrator has been set.
      this.sendTapWithFeedback(x, y, true);
   }

   public void sendTapWithFeedback(int x, int y, boolean vibrate) {
      this.remoteManager.sendTouch(x, y);
      if (vibrate) {
         this.vibrate(50L);
      }

   }

   public void setVibrator(Vibrator vibrator) {
      this.vibrator = vibrator;
   }
}
