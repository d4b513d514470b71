/*
 * Extends the view record with plugin details (name, version, icon path, type, state) and a list
 * of drawable descriptors. The parcel layout is the base fields first, then iconPath, then a count
 * followed by that many DrawableDes entries, then the four plugin fields. The Parcel constructor
 * reads in exactly that order after super(parcel). DrawableDes is a small parcelable of name,
 * resource id and source used for those entries.
 */
package com.heytap.accessory.fastpaircore.sdk.seeker.controller;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PluginViewData extends BaseViewData {
    public List<DrawableDes> drawables;
    public String pluginName;
    public String pluginVersion;
    public String iconPath;
    public int pluginType;
    public int pluginState;

    /**
     * Name and version start as empty strings, not null. drawables and iconPath stay null until
     * assigned.
     */
    public PluginViewData() {
        this.pluginName = "";
        this.pluginVersion = "";
        this.pluginType = 0;
        this.pluginState = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        parcel.writeString(this.iconPath);
        // Drawable list is written as a count followed by each entry
        if (this.drawables == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(this.drawables.size());
            for (DrawableDes des : this.drawables) {
                // writeParcelable also writes the class name. A null element becomes a null entry
                // in the list that is read back.
                parcel.writeParcelable(des, 0);
            }
        }
        parcel.writeString(this.pluginName);
        parcel.writeString(this.pluginVersion);
        parcel.writeInt(this.pluginType);
        parcel.writeInt(this.pluginState);
    }

    protected PluginViewData(Parcel parcel) {
        super(parcel);
        // These defaults are replaced by the reads below. If a null string was written, pluginName
        // ends up null despite the empty default.
        this.pluginName = "";
        this.pluginVersion = "";
        this.pluginType = 0;
        this.pluginState = 0;
        this.iconPath = parcel.readString();
        int n = parcel.readInt();
        // A null list on the writing side arrives as count 0, so drawables is always non-null
        // after unparceling. For example, two entries are written as 2 followed by two
        // parcelables, and this loop runs twice.
        this.drawables = new ArrayList<>();
        for (int i = 0; i < n; ++i) {
            DrawableDes des = parcel.readParcelable(
                DrawableDes.class.getClassLoader());
            this.drawables.add(des);
        }
        this.pluginName = parcel.readString();
        this.pluginVersion = parcel.readString();
        this.pluginType = parcel.readInt();
        this.pluginState = parcel.readInt();
    }

    /**
     * This CREATOR field hides BaseViewData.CREATOR, so Parcelable lookups on this class build
     * PluginViewData instances.
     */
    public static final Parcelable.Creator<PluginViewData> CREATOR = new Parcelable.Creator<PluginViewData>() {

        @Override
        public PluginViewData createFromParcel(Parcel parcel) {
            return new PluginViewData(parcel);
        }

        @Override
        public PluginViewData[] newArray(int n) {
            return new PluginViewData[n];
        }
    };

    public static class DrawableDes implements Parcelable {
        /**
         * These fields are private and only the Parcel constructor assigns them. The no-arg
         * constructor leaves them null and 0.
         */
        private String name;
        private int resourceId;
        private String source;

        public DrawableDes() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int n) {
            parcel.writeString(this.name);
            parcel.writeInt(this.resourceId);
            parcel.writeString(this.source);
        }

        protected DrawableDes(Parcel parcel) {
            this.name = parcel.readString();
            this.resourceId = parcel.readInt();
            this.source = parcel.readString();
        }

        public static final Parcelable.Creator<DrawableDes> CREATOR = new Parcelable.Creator<DrawableDes>() {

            @Override
            public DrawableDes createFromParcel(Parcel parcel) {
                return new DrawableDes(parcel);
            }

            @Override
            public DrawableDes[] newArray(int n) {
                return new DrawableDes[n];
            }
        };
    }

}
