/*
 * Parcelable wrapper that carries an app.auth.ipc.OPAuthResponse interface across processes as a
 * binder. writeToParcel writes the interface's binder, and the Parcel constructor reads it back
 * and wraps it again, so the two must stay in step.
 */
package com.ixlalor.accountsdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class OPAuthResponse implements  Parcelable{
    public app.auth.ipc.OPAuthResponse accountService;

    public OPAuthResponse(Parcel in){
        // Stub.asInterface gives the local object within one process and a proxy otherwise.
        accountService = app.auth.ipc.OPAuthResponse.Stub.asInterface(in.readStrongBinder());
    }

    public static final Creator<OPAuthResponse> CREATOR = new Creator<OPAuthResponse>() {
        @Override
        public OPAuthResponse createFromParcel(Parcel source) {
            return new OPAuthResponse(source);
        }

        @Override
        public OPAuthResponse[] newArray(int size) {
            return new OPAuthResponse[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(accountService.asBinder());
    }
}
