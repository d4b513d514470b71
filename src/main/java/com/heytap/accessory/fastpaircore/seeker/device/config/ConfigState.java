/*
 * Holds one state's content and moves it through a Parcel: an id, a title, a description, light
 * and dark lists of image and resource names, left and right ButtonState, a deep link and an
 * auto-close value. writeToParcel and the Parcel constructor must list the fields in the same
 * order, and the nested ButtonStates go through their own CREATOR. clone gives a shallow copy, and
 * ConfigStateHolder wraps a ready-made instance.
 */
package com.heytap.accessory.fastpaircore.seeker.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.accessory.fastpaircore.sdk.seeker.config.ProductAppInfo;

import java.util.List;

public class ConfigState implements Parcelable, Cloneable {

    /**
     * Set only through setAutoCloseDialog or the Parcel constructor; the shown code reads it only
     * for parceling and in toString.
     */
    private int autoCloseDialog;

    public String description;

    public String deepLink;

    public List<String> dynamicResourceList;

    public List<String> dynamicResourceListDark;

    public ButtonState leftButtonState;

    public List<String> imageNameList;

    public List<String> imageNameDarkList;

    public ButtonState rightButtonState;

    public String stateId;

    public String title;
    public static final Parcelable.Creator<ConfigState> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ConfigState(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ConfigState[size];
        }
    };

    public ConfigState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the right button's app info is returned, and it is null when that button is absent.
     */
    public ProductAppInfo getProductAppInfo() {
        ButtonState buttonState = this.rightButtonState;
        if (buttonState == null) {
            return null;
        }
        return buttonState.productAppInfo;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAutoCloseDialog(int autoCloseDialog) {
        this.autoCloseDialog = autoCloseDialog;
    }

    /**
     * Object.clone copies field references, so the copy shares its lists and ButtonState objects
     * with the original, and a change made through either one is seen by both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "ConfigState{mStateId='" + this.stateId + "', mTitle='" + this.title + "', mNewDescription='" + this.description + "', mImageNameList=" + this.imageNameList + ", mImageNameDarkList=" + this.imageNameDarkList + ", mDynamicResourceList=" + this.dynamicResourceList + ", mDynamicResourceListDark=" + this.dynamicResourceListDark + ", mRightButtonState=" + this.rightButtonState + ", mLeftButtonState=" + this.leftButtonState + ", mDeepLink=" + this.deepLink + ", mIsAutoCloseDialog=" + this.autoCloseDialog + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.stateId);
        parcel.writeString(this.title);
        parcel.writeString(this.description);
        // A null list is written with a marker that createStringArrayList turns back into null,
        // not into an empty list.
        parcel.writeStringList(this.imageNameList);
        parcel.writeStringList(this.imageNameDarkList);
        parcel.writeStringList(this.dynamicResourceList);
        parcel.writeStringList(this.dynamicResourceListDark);
        // The left button is written before the right one; swapping these lines without swapping
        // the reads would exchange the two buttons on the receiving side.
        parcel.writeParcelable(this.leftButtonState, flags);
        parcel.writeParcelable(this.rightButtonState, flags);
        parcel.writeString(this.deepLink);
        parcel.writeInt(this.autoCloseDialog);
    }

    public static final class ConfigStateHolder {
        /**
         * Starts with an empty ConfigState, so config is non-null until a caller replaces it.
         */
        public ConfigState config = new ConfigState();
    }

    /**
     * Mirrors writeToParcel field for field; a field added on one side must be added at the same
     * position on the other.
     */
    protected ConfigState(Parcel parcel) {
        this.stateId = parcel.readString();
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.imageNameList = parcel.createStringArrayList();
        this.imageNameDarkList = parcel.createStringArrayList();
        this.dynamicResourceList = parcel.createStringArrayList();
        this.dynamicResourceListDark = parcel.createStringArrayList();
        this.leftButtonState = (ButtonState) parcel.readParcelable(ButtonState.class.getClassLoader());
        this.rightButtonState = (ButtonState) parcel.readParcelable(ButtonState.class.getClassLoader());
        this.deepLink = parcel.readString();
        this.autoCloseDialog = parcel.readInt();
    }
}
