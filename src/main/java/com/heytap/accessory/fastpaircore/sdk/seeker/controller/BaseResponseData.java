/*
 * A parcelable result record that carries a success flag, a message, an error code, a list of
 * device ids and a retry flag between processes. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. CREATOR passes each incoming parcel to that constructor.
 */
package com.heytap.accessory.fastpaircore.sdk.seeker.controller;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BaseResponseData implements Parcelable {
    public boolean success;
    public String message;
    public String errorCode;
    public List<String> deviceIds;
    public boolean needsRetry;

    public BaseResponseData() {
        this.success = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        // Booleans travel as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        parcel.writeByte((byte) (this.success ? 1 : 0));
        parcel.writeString(this.message);
        parcel.writeString(this.errorCode);
        parcel.writeStringList(this.deviceIds);
        parcel.writeByte((byte) (this.needsRetry ? 1 : 0));
    }

    protected BaseResponseData(Parcel parcel) {
        this.success = false;
        boolean fallback = false;
        boolean readSuccess = parcel.readByte() != 0;
        this.success = readSuccess;
        this.message = parcel.readString();
        this.errorCode = parcel.readString();
        // No initializer sets deviceIds, so it is null here and an empty list is created.
        // readStringList fills an existing list instead of returning one, so after unparceling
        // deviceIds is a list object.
        if (this.deviceIds == null) {
            this.deviceIds = new ArrayList<>(0);
        }
        parcel.readStringList(this.deviceIds);
        // fallback is always false, so this is true exactly when the byte is nonzero.
        boolean readNeedsRetry = parcel.readByte() != 0 ? true : fallback;
        this.needsRetry = readNeedsRetry;
    }

    public static final Parcelable.Creator<BaseResponseData> CREATOR = new Parcelable.Creator<BaseResponseData>() {

        @Override
        public BaseResponseData createFromParcel(Parcel parcel) {
            return new BaseResponseData(parcel);
        }

        @Override
        public BaseResponseData[] newArray(int n) {
            return new BaseResponseData[n];
        }
    };

}
