/*
 * Handles the result of a bind-info request made through the membership SDK, keeping the
 * NoOpListener it is given. Failures and network errors are logged together with their message,
 * and failures also log their code.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.membership.sdk.base.model.BaseModel;
import com.ixlalor.optvassistant.bean.OPDeviceBindInfo;
import com.ixlalor.tv.util.TvLog;

class DeviceBindInfoCallback implements BaseModel.Result<Object> {
   NoOpListener outer;

   DeviceBindInfoCallback(NoOpListener listener) {
      this.outer = listener;
   }

   @Override
   public void onFailure(String code, String message) {
      TvLog.logDebug("OPDeviceManagePresenter", "####getBindInfoAtTV onFailure: " + code + "   " + message);
      throw null;
   }

   @Override
   public void onNetError(int code, String message) {
      TvLog.logDebug("OPDeviceManagePresenter", "####getBindInfoAtTV onNetError: " + message);
      throw null;
   }

   @Override
   public void onSuccess(Object result) {
      // On success, the untyped SDK result is written to JSON and logged. It is then parsed back
      // into OPDeviceBindInfo through a TypeToken for that type.
      Gson gson = (new GsonBuilder()).create();
      String json = gson.toJson(result);
      TvLog.logDebug("OPDeviceManagePresenter", "####getBindInfoAtTV onSuccess: " + json);
      OPDeviceBindInfo bindInfo = (OPDeviceBindInfo)gson.fromJson(json, new TypeToken<OPDeviceBindInfo>() {
      }.getType());
      throw null;
   }
}
