/*
 * Presenter for a VipListener that loads the member card and points from the membership SDK,
 * listens for VIP info from the TV connection, and drives screen casting through a TvCastClient.
 * ControlModel supplies the current device, and casting starts only when that device exists and
 * reports connected. The presenter registers itself as the cast client's state listener and keeps
 * a mirroring flag from those callbacks, which toggleMirrorMode reads to choose its action.
 * Results reach the view only while it is attached, and detachView disposes the VIP subscription.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixlalor.accountsdk.auth.OPAuthInfo;
import com.ixlalor.membership.sdk.OPMemberAgent;
import com.ixlalor.membership.sdk.base.model.BaseModel;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.bean.RccMemberTvCardModel;
import com.ixlalor.optvassistant.bean.UserPoints;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.VipListener;
import com.ixlalor.optvassistant.manager.TvCastClient;
import com.ixlalor.optvassistant.presenter.net.service.RxSchedulers;
import com.ixlalor.optvassistant.utils.AccountUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.tv.call.api.RCStateListener;
import com.ixlalor.tv.call.api.RemoteListener;
import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.call.api.bean.VipInfo;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class OPAccountPresenter extends BasePresenter<VipListener> implements TvCastClient.CastStateListener {
   private ControlModel dataManager2;
   private CompositeDisposable disposables = new CompositeDisposable();
   private TvCastClient mirrorManager;
   /**
    * Set by onCastResult and onOpenState, and cleared in toggleMirrorMode. It decides which branch
    * toggleMirrorMode takes.
    */
   private boolean mirroring = false;
   private Context context;
   private OPAuthInfo authInfo;

   public OPAccountPresenter(Context context) {
      this.context = context;
      this.dataManager2 = ControlModel.getInstance();
      this.initAuthInfo();
   }

   private void initAuthInfo() {
      // Built once in the constructor from the application context and OPTVAssistApp.clientId.
      this.authInfo = (new OPAuthInfo.Builder(this.context.getApplicationContext())).appId(OPTVAssistApp.clientId).build();
   }

   private void releaseMirrorManager() {
      TvCastClient manager = this.mirrorManager;
      if (manager != null) {
         // Removes this presenter as listener, disconnects, then drops the reference, so
         // startMirror and toggleMirrorMode find no client.
         manager.setStateListener((TvCastClient.CastStateListener)null);
         this.mirrorManager.disconnect();
         this.mirrorManager = null;
      }

   }

   @Override
   public void attachView(VipListener view) {
      super.attachView(view);
   }

   @Override
   public void detachView() {
      super.detachView();
      this.disposables.dispose();
   }

   public OPTVDevice getConnectedDevice() {
      return this.dataManager2.getCurrentDevice();
   }

   public boolean isConnected() {
      OPTVDevice device = this.dataManager2.getCurrentDevice();
      return device == null ? false : device.isConnected();
   }

   public void loadMemberCardInfo(String token) {
      TvLog.logDebug("OPAccountPresenter", "####getMemberCardInfo ");
      // When AccountUtils.enabled is false, nothing is requested and the view receives no callback
      // at all.
      if (!AccountUtils.enabled) {
         TvLog.logDebug("OPAccountPresenter", "####RCC not enable: ");
         return;
      }
      OPMemberAgent.getInstance().getMemberCardAtTV(token, "", "", new BaseModel.Result<Object>() {
         @Override
         public void onFailure(String code, String message) {
            TvLog.logDebug("OPAccountPresenter", "####getMemberCardAtTV onFailure: " + message);
            // Both error paths send the view a card model with its error flag set, and send no
            // points.
            RccMemberTvCardModel model = new RccMemberTvCardModel();
            model.setError(true);
            if (OPAccountPresenter.this.isViewAttached()) {
               OPAccountPresenter.this.getView().onMemberCardLoaded(model);
            }

         }

         @Override
         public void onNetError(int code, String message) {
            TvLog.logDebug("OPAccountPresenter", "####getMemberCardAtTV onNetError: " + message);
            RccMemberTvCardModel model = new RccMemberTvCardModel();
            model.setError(true);
            if (OPAccountPresenter.this.isViewAttached()) {
               OPAccountPresenter.this.getView().onMemberCardLoaded(model);
            }

         }

         @Override
         public void onSuccess(Object result) {
            Gson gson = (new GsonBuilder()).create();
            String json = gson.toJson(result);
            TvLog.logDebug("OPAccountPresenter", "####getMemberCardAtTV onSuccess: " + json);
            // The untyped result is read again as a JsonObject. Its memberTvCard and pointInfo
            // members are each written out and parsed into their own beans, and the card is
            // delivered before the points.
            JsonObject root = gson.fromJson(json, JsonObject.class);
            JsonObject cardJson = root.getAsJsonObject("memberTvCard");
            JsonObject pointsJson = root.getAsJsonObject("pointInfo");
            RccMemberTvCardModel model = gson.fromJson(gson.toJson(cardJson), RccMemberTvCardModel.class);
            UserPoints points = gson.fromJson(gson.toJson(pointsJson), UserPoints.class);
            if (OPAccountPresenter.this.isViewAttached()) {
               OPAccountPresenter.this.getView().onMemberCardLoaded(model);
               OPAccountPresenter.this.getView().onPointsLoaded(points);
            }

         }
      });
   }

   public void loadVipInfo() {
      Disposable disposable = Observable.create(new ObservableOnSubscribe<VipInfo>() {
         @Override
         public void subscribe(ObservableEmitter<VipInfo> emitter) throws Exception {
            // Values come only from the RemoteListener placed on ControlModel. Each VIP push
            // becomes onNext, while a null push ends the stream with an error that the view
            // receives as onLoginRequired.
            OPAccountPresenter.this.dataManager2.setRemoteListener(new RemoteListener() {
               @Override
               public void onVip(VipInfo vipInfo) {
                  if (vipInfo == null) {
                     emitter.onError(new Exception());
                  } else {
                     emitter.onNext(vipInfo);
                  }
               }
            });
         }
      }).compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<VipInfo>() {
         @Override
         public void accept(VipInfo vipInfo) throws Exception {
            if (OPAccountPresenter.this.isViewAttached()) {
               OPAccountPresenter.this.getView().onVipLoaded(vipInfo);
            }

         }
      }, new Consumer<Throwable>() {
         @Override
         public void accept(Throwable throwable) throws Exception {
            if (OPAccountPresenter.this.isViewAttached()) {
               OPAccountPresenter.this.getView().onLoginRequired();
            }

         }
      });
      // Kept in disposables, so detachView stops delivery to the view.
      this.disposables.add(disposable);
   }

   public void logout() {
      // Only clears the TV's background processes and shows a toast. No state held by this
      // presenter changes.
      TvApiClient.getInstance().clearBackgroundProcess();
      ToastUtils.showToastResource(2131820633);
   }

   @Override
   public void onCastResult(boolean mirroring) {
      // Records the state even when no view is attached. onOpenState, by contrast, ignores updates
      // unless a view is attached and a cast client exists.
      this.mirroring = mirroring;
      if (this.isViewAttached()) {
         this.getView().setLoading(mirroring);
      }
   }

   @Override
   public void onOpenState(boolean mirroring) {
      if (this.isViewAttached() && this.mirrorManager != null) {
         this.mirroring = mirroring;
         this.getView().setLoading(mirroring);
      }
   }

   public void pauseMirror() {
      TvCastClient manager = this.mirrorManager;
      if (manager != null) {
         manager.resumeCasting();
      }

   }

   public void releaseMirror() {
      this.releaseMirrorManager();
   }

   public void startMirror() {
      // Any existing client is discarded first, so at most one TvCastClient is held. Without a
      // connected device, the field stays null.
      this.releaseMirrorManager();
      OPTVDevice device = this.dataManager2.getCurrentDevice();
      if (device != null && device.isConnected()) {
         this.mirrorManager = new TvCastClient(this.context, device.getName());
         this.mirrorManager.setStateListener(this);
         this.mirrorManager.connect();
      }

   }

   public void toggleMirrorMode() {
      OPTVDevice device = this.dataManager2.getCurrentDevice();
      TvLog.logDebug("OPAccountPresenter", "-->openMirrorMode:" + device);
      if (device != null && device.isConnected()) {
         // Creates a client on first use. The device was just found connected, so startMirror sets
         // mirrorManager.
         if (this.mirrorManager == null) {
            this.startMirror();
         }

         if (this.isViewAttached()) {
            TvCastClient manager = this.mirrorManager;
            if (manager != null) {
               // When mirroring is true, resumeCasting is called and both the flag and the loading
               // state are cleared. Otherwise the view gets onRetry and stopCasting is called, and
               // the flag is left to the client's callbacks.
               if (this.mirroring) {
                  manager.resumeCasting();
                  this.mirroring = false;
                  this.getView().setLoading(false);
               } else {
                  this.getView().onRetry();
                  this.mirrorManager.stopCasting();
               }
            }
         }
      } else if (this.isViewAttached()) {
         // Without a connected device, the view is told onVipEmpty.
         this.getView().onVipEmpty();
      }

   }

   public void updateAccount(RCStateListener listener) {
      // Passes the listener straight to ControlModel.queryVersion.
      this.dataManager2.queryVersion(listener);
   }
}
