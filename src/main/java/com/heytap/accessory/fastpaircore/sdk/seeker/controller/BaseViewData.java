/*
 * A parcelable description of one view item: text, icon and action links, app info, an extras
 * bundle, a raw payload, and layout and visibility flags. Both constructors first apply the same
 * defaults: visible true and the other listed flags false. writeToParcel and the Parcel
 * constructor must follow the same field order. Subclasses such as PluginViewData append their own
 * fields after these, so inserting or reordering a field here shifts every subclass read. order
 * and sortIndex are not part of the parcel and come back as 0 after a round trip.
 */
package com.heytap.accessory.fastpaircore.sdk.seeker.controller;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.accessory.fastpaircore.sdk.seeker.config.ProductAppInfo;

public class BaseViewData implements Parcelable {
    @Deprecated
    public String title;
    @Deprecated
    public String subtitle;
    public String iconUrl;
    public String buttonText;
    public String actionUrl;
    public ProductAppInfo appInfo;
    public Bundle extras;
    public String pageName;
    public boolean selected;
    public String tag;
    public byte[] payload;
    public String typeName;
    public int order;
    public int sortIndex;
    @Deprecated
    public boolean clickable;
    public int viewType;
    public int width;
    public boolean hasDivider;
    public int gravity;
    public boolean hidden;
    public boolean visible;
    public int durationMs;
    public boolean autoDismiss;

    /**
     * visible is the only flag that starts true. The other fields keep Java defaults of null, 0
     * and false.
     */
    public BaseViewData() {
        this.clickable = false;
        this.hasDivider = false;
        this.hidden = false;
        this.visible = true;
        this.autoDismiss = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.iconUrl);
        parcel.writeString(this.buttonText);
        parcel.writeString(this.actionUrl);
        // writeParcelable records the class name before the contents, so a null appInfo comes back
        // as null. The reader resolves the class with ProductAppInfo's class loader.
        parcel.writeParcelable(this.appInfo, 0);
        parcel.writeBundle(this.extras);
        parcel.writeString(this.pageName);
        parcel.writeByte((byte)(this.selected ? 1 : 0));
        parcel.writeString(this.tag);
        // writeByteArray writes a length and then the bytes, and marks null separately, so
        // createByteArray on the read side gives back null for a null payload.
        parcel.writeByteArray(this.payload);
        parcel.writeString(this.typeName);
        // On the wire clickable sits between typeName and viewType, not at its declared position.
        // The reader reads it at the same point.
        parcel.writeByte((byte)(this.clickable ? 1 : 0));
        parcel.writeInt(this.viewType);
        parcel.writeInt(this.width);
        // gravity is written before hasDivider, even though it is declared after it. Both sides
        // use this order.
        parcel.writeInt(this.gravity);
        parcel.writeByte((byte)(this.hasDivider ? 1 : 0));
        parcel.writeByte((byte)(this.hidden ? 1 : 0));
        parcel.writeByte((byte)(this.visible ? 1 : 0));
        parcel.writeInt(this.durationMs);
        parcel.writeByte((byte)(this.autoDismiss ? 1 : 0));
    }

    /**
     * Every default set below is then replaced by a value from the parcel.
     */
    protected BaseViewData(Parcel parcel) {
        this.clickable = false;
        this.hasDivider = false;
        this.hidden = false;
        this.visible = true;
        this.autoDismiss = false;
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
        this.iconUrl = parcel.readString();
        this.buttonText = parcel.readString();
        this.actionUrl = parcel.readString();
        this.appInfo = (ProductAppInfo)parcel.readParcelable(
            ProductAppInfo.class.getClassLoader());
        this.extras = parcel.readBundle(Bundle.class.getClassLoader());
        this.pageName = parcel.readString();
        this.selected = parcel.readByte() != 0;
        this.tag = parcel.readString();
        this.payload = parcel.createByteArray();
        this.typeName = parcel.readString();
        this.clickable = parcel.readByte() != 0;
        this.viewType = parcel.readInt();
        this.width = parcel.readInt();
        this.gravity = parcel.readInt();
        this.hasDivider = parcel.readByte() != 0;
        this.hidden = parcel.readByte() != 0;
        this.visible = parcel.readByte() != 0;
        this.durationMs = parcel.readInt();
        this.autoDismiss = parcel.readByte() != 0;
    }

    /**
     * This builds base instances only. A PluginViewData parcel must go through
     * PluginViewData.CREATOR, or its trailing plugin fields are left unread.
     */
    public static final Parcelable.Creator<BaseViewData> CREATOR = new Parcelable.Creator<BaseViewData>() {

        @Override // android.os.Parcelable.Creator
        public BaseViewData createFromParcel(Parcel parcel) {
            return new BaseViewData(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public BaseViewData[] newArray(int i) {
            return new BaseViewData[i];
        }
    };
}
