package com.ixlalor.tv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device offered by the external cast app, sent in its "cast_list" message; this class name is
 * the one that app parcels it under. Parcel order: name, subtitle.
 */
public class OPCastDevice implements Parcelable {
    private String name;
    private String subtitle;


    protected OPCastDevice(Parcel in) {
        name = in.readString();
        subtitle = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(subtitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OPCastDevice> CREATOR = new Creator<OPCastDevice>() {
        @Override
        public OPCastDevice createFromParcel(Parcel in) {
            return new OPCastDevice(in);
        }

        @Override
        public OPCastDevice[] newArray(int size) {
            return new OPCastDevice[size];
        }
    };
}
