/*
 * Presenter for a TvConfigView that fetches help text and the TV's app list through the shared
 * Retrofit API, applying RxSchedulers to each request. Every subscription goes into one
 * CompositeDisposable, and detachView disposes it, which cancels any requests still running.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.ClickableText;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.TvConfigView;
import com.ixlalor.optvassistant.presenter.net.service.RetrofitService;
import com.ixlalor.optvassistant.presenter.net.service.RxSchedulers;
import com.ixlalor.optvassistant.presenter.net.service.callback.BaseDisposableObserver;
import com.ixlalor.optvassistant.vod.model.bean.response.TVConfigBean;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads home-screen data. Each callback checks getView for null, so results that arrive after
 * detach are dropped.
 */
public class HomePresenter extends BasePresenter<TvConfigView> {
   private final CompositeDisposable disposables = new CompositeDisposable();

   public HomePresenter() {
      this.dataManager = ControlModel.getInstance();
   }

   @Override
   public void detachView() {
      super.detachView();
      // In RxJava, a disposed CompositeDisposable disposes anything added to it later. Loads
      // started after detachView on the same instance are therefore cancelled at once.
      this.disposables.dispose();
   }

   public void loadClickableText() {
      // A null body and an error both lead to showEmpty. Only a non-null ClickableText reaches
      // onClickableText.
      this.disposables.add(RetrofitService.getInstance().getApi().getHelp().compose(RxSchedulers.applySchedulers()).subscribeWith(new DisposableObserver<ClickableText>() {
         @Override
         public void onNext(ClickableText text) {
            if (text != null) {
               if (HomePresenter.this.getView() != null) {
                  HomePresenter.this.getView().onClickableText(text);
               }
            } else if (HomePresenter.this.getView() != null) {
               HomePresenter.this.getView().showEmpty();
            }

         }

         @Override
         public void onError(Throwable throwable) {
            if (HomePresenter.this.getView() != null) {
               HomePresenter.this.getView().showEmpty();
            }

            throwable.printStackTrace();
         }

         @Override
         public void onComplete() {
         }
      }));
   }

   public void loadTvApps() {
      String model;
      // When there is no current device, or it has no model, an empty string is sent as the model.
      if (this.dataManager.getCurrentDevice() != null && this.dataManager.getCurrentDevice().getModel() != null) {
         model = this.dataManager.getCurrentDevice().getModel();
      } else {
         model = "";
      }

      // A business error, a failure, and a null or empty app list all end in onRetry. The view
      // gets showAppList only when at least one app is returned.
      this.disposables.add(RetrofitService.getInstance().getApi().getTvConfig(model, false).compose(RxSchedulers.applySchedulers()).subscribeWith(new BaseDisposableObserver<TVConfigBean>() {
         @Override
         protected void onBusinessError(int code, String message) throws Exception {
            if (HomePresenter.this.getView() != null) {
               HomePresenter.this.getView().onRetry();
            }

         }

         @Override
         protected void onFailure(Throwable throwable, boolean isNetworkError) throws Exception {
            if (HomePresenter.this.getView() != null) {
               HomePresenter.this.getView().onRetry();
            }

         }

         @Override
         protected void onSuccess(TVConfigBean config) throws Exception {
            if (config != null && config.getApps() != null && config.getApps().size() > 0) {
               if (HomePresenter.this.getView() != null) {
                  HomePresenter.this.getView().showAppList(config.getApps());
               }
            } else if (HomePresenter.this.getView() != null) {
               HomePresenter.this.getView().onRetry();
            }

         }
      }));
   }
}
