/*
 * Carries dialog text fields, a position and a style, an error status and a ConfigState through a
 * Parcel, on top of BaseViewData, whose fields are written first. Title and description live in
 * the ConfigState, which the setters create on first use, while the getters return "" or null when
 * it is absent. The Parcel constructor has to read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.heytap.accessory.fastpaircore.seeker.controller;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.ProductAppInfo;
import com.heytap.accessory.fastpaircore.sdk.seeker.controller.BaseViewData;
import com.heytap.accessory.fastpaircore.seeker.device.config.ButtonState;
import com.heytap.accessory.fastpaircore.seeker.device.config.ConfigState;

public class DialogViewData extends BaseViewData {
    public static final Parcelable.Creator<DialogViewData> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new DialogViewData(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new DialogViewData[size];
        }
    };
    public ConfigState configState;
    public PairingStatus errorType;
    public String hint;
    public String message;
    public int position;
    public int style;
    public String subtitle2;
    public String title2;

    /**
     * errorType defaults to DEVICE_ERROR rather than null, since writeToParcel calls ordinal() on
     * it.
     */
    public DialogViewData() {
        this.errorType = PairingStatus.DEVICE_ERROR;
    }

    /**
     * Creates the ConfigState on first use, so one call to setDescription or setTitle is enough to
     * make configState non-null.
     */
    public final void setDescription(String description) {
        if (this.configState == null) {
            this.configState = new ConfigState();
        }
        this.configState.description = description;
    }

    public final String getDescription() {
        ConfigState configState = this.configState;
        // Returns "" only when there is no ConfigState; an existing ConfigState with no
        // description still yields null.
        return configState == null ? "" : configState.description;
    }

    public final ProductAppInfo getProductAppInfo() {
        ButtonState buttonState;
        ConfigState configState = this.configState;
        // Null when either the ConfigState or its right button is missing; the left button's app
        // info is never read here.
        if (configState == null || (buttonState = configState.rightButtonState) == null) {
            return null;
        }
        return buttonState.productAppInfo;
    }

    public final void setTitle(String title) {
        if (this.configState == null) {
            this.configState = new ConfigState();
        }
        this.configState.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base class's fields come first, and the Parcel constructor reads them at the same
        // position through super(parcel).
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.title2);
        parcel.writeString(this.message);
        parcel.writeInt(this.position);
        parcel.writeInt(this.style);
        parcel.writeString(this.hint);
        parcel.writeString(this.subtitle2);
        parcel.writeParcelable(this.configState, flags);
        // Stored as the ordinal, so reordering the PairingStatus constants changes which status a
        // written value reads back as.
        parcel.writeInt(this.errorType.ordinal());
    }

    protected DialogViewData(Parcel parcel) {
        super(parcel);
        this.errorType = PairingStatus.DEVICE_ERROR;
        this.title2 = parcel.readString();
        this.message = parcel.readString();
        this.position = parcel.readInt();
        this.style = parcel.readInt();
        this.hint = parcel.readString();
        this.subtitle2 = parcel.readString();
        // The class loader lets readParcelable find ConfigState's CREATOR; a null written by
        // writeParcelable reads back as null.
        this.configState = (ConfigState) parcel.readParcelable(ConfigState.class.getClassLoader());
        // An ordinal outside the range of PairingStatus.values() throws
        // ArrayIndexOutOfBoundsException here.
        this.errorType = PairingStatus.values()[parcel.readInt()];
    }
}
