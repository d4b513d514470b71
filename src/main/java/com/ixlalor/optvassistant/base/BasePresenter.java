/*
 * Base presenter that holds its view through a weak reference, so a presenter that outlives its
 * activity or fragment does not keep that view reachable. It also holds the ControlApi returned by
 * ControlModel.getInstance(). The listener callbacks and the onPause and onResume hooks are all
 * empty here, so subclasses override only the ones they need.
 */
package com.ixlalor.optvassistant.base;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.DeviceListener;
import com.ixlalor.tv.call.api.bean.AppInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class BasePresenter<V> implements DeviceListener{

     protected WeakReference<V> viewRef;
     protected ControlApi dataManager;
    public BasePresenter(){
        dataManager = ControlModel.getInstance();
    }

   public void attachView(V view){
       viewRef = new WeakReference<V>(view);
   }

   public void detachView(){
       if(viewRef!=null){
          // Clearing the reference, rather than setting the field to null, makes getView return
          // null afterwards, so isViewAttached becomes false.
          viewRef.clear();
       }
   }

   /**
    * Requires attachView to have been called first; returns null once the view has been detached
    * or garbage collected.
    */
   public V getView(){
       return viewRef.get();
   }

   /**
    * The result is the data manager's busy state from isBusy().
    */
   public boolean hasData(){
       return dataManager.isBusy();
   }

   public boolean isViewAttached(){
       return getView()!=null;
   }

   public void onPause(){

   }

   public void onResume(){

   }

    @Override
    public void onDeviceSelected(OPTVDevice device) {

    }

    @Override
    public void onDeviceRemoved(OPTVDevice device) {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onAppListLoaded(List<AppInfo> appList) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onError(int errorCode) {

    }
}
