/*
 * Parcelable record of the app entry for one target: target, action, component, version code and a
 * configuration Bundle. writeToParcel and the Parcel constructor must handle fields in the same
 * order. Android uses CREATOR to rebuild instances from a Parcel.
 */
package com.heytap.accessory.fastpaircore.sdk.seeker.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ProductAppInfo implements Parcelable {
    public String target;
    public String action;
    public String component;
    public int versionCode;
    // product configuration bundle
    public Bundle productConfig;

    /**
     * Required by Parcelable; each created instance is read through the protected Parcel
     * constructor.
     */
    public static final Creator<ProductAppInfo> CREATOR = new Creator<ProductAppInfo>() {
        @Override
        public ProductAppInfo createFromParcel(Parcel in) {
            return new ProductAppInfo(in);
        }

        @Override
        public ProductAppInfo[] newArray(int size) {
            return new ProductAppInfo[size];
        }
    };

    /**
     * Leaves every field null or 0 for callers that fill the public fields directly.
     */
    public ProductAppInfo() {
    }

    /**
     * productConfig stays null with this constructor.
     */
    public ProductAppInfo(String target, String action, String component, int versionCode) {
        this.target = target;
        this.action = action;
        this.component = component;
        this.versionCode = versionCode;
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side would shift every
     * later field.
     */
    protected ProductAppInfo(Parcel in) {
        this.target = in.readString();
        this.action = in.readString();
        this.component = in.readString();
        this.versionCode = in.readInt();
        // Bundle's class loader is passed so the bundle can be read back from the parcel.
        this.productConfig = in.readBundle(Bundle.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "ProductAppInfo{" +
                "mTarget='" + target + '\'' +
                ", mAction='" + action + '\'' +
                ", mComponent='" + component + '\'' +
                ", mVersionCode=" + versionCode +
                ", mProductConfig=" + productConfig +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.target);
        dest.writeString(this.action);
        dest.writeString(this.component);
        dest.writeInt(this.versionCode);
        dest.writeBundle(this.productConfig);
    }
}
