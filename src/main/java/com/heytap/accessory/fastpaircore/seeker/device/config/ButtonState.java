/*
 * Pairs a button action string with an optional ProductAppInfo and carries both through a Parcel;
 * the Parcel constructor reads them back in the order writeToParcel writes them.
 */
package com.heytap.accessory.fastpaircore.seeker.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.accessory.fastpaircore.sdk.seeker.config.ProductAppInfo;

public class ButtonState implements Parcelable {
    public static final Parcelable.Creator<ButtonState> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ButtonState(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ButtonState[size];
        }
    };

    public String action;

    public ProductAppInfo productAppInfo;

    public ButtonState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ButtonState{mButtonAction='" + this.action + "', mProductAppInfo=" + this.productAppInfo + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.action);
        // writeParcelable accepts a null productAppInfo, which the Parcel constructor then reads
        // back as null.
        parcel.writeParcelable(this.productAppInfo, flags);
    }

    protected ButtonState(Parcel parcel) {
        this.action = parcel.readString();
        // ProductAppInfo's class loader is passed so readParcelable can find its CREATOR.
        this.productAppInfo = (ProductAppInfo) parcel.readParcelable(ProductAppInfo.class.getClassLoader());
    }
}
