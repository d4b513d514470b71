/*
 * Counts failures, capped at 10, together with the time of the first one. The pair can be turned
 * into a "count;time" string and parsed back, and it also travels through a Parcel.
 */
package com.heytap.accessory.fastpaircore.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.accessory.fastpaircore.log.Logger2;

public class FalseCount implements Parcelable {
    public static final String TAG = FalseCount.class.getSimpleName();

    public int count;

    public long firstFailTime;
    public static final Parcelable.Creator<FalseCount> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new FalseCount(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new FalseCount[size];
        }
    };
    public static final String DELIMITER = ";";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Example: "3;12345" gives count 3 and time 12345. Text that ByteArrayUtils2.isEmpty reports
     * as empty gives a zero count, and so does "3;" (split drops the trailing empty part) or
     * "3;4;5".
     */
    public static FalseCount parse(String text) {
        FalseCount falseCount = new FalseCount();
        if (ByteArrayUtils2.isEmpty(text)) {
            return falseCount;
        }
        String[] split = text.split(DELIMITER);
        if (split.length != 2) {
            return falseCount;
        }
        // If the time fails to parse, count keeps its parsed value and firstFailTime stays 0, so
        // "3;x" gives 3 and 0.
        try {
            falseCount.count = Integer.parseInt(split[0]);
            falseCount.firstFailTime = Long.parseLong(split[1]);
            Logger2.debug(TAG, "getStoreValue:" + falseCount.toStoreValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return falseCount;
    }

    public final void increment() {
        // The time is recorded only when counting starts from zero, so later failures keep the
        // original first time.
        if (this.count == 0) {
            this.firstFailTime = System.currentTimeMillis();
            Logger2.debug(TAG, "getStoreValue:" + toStoreValue());
        }
        int current = this.count;
        // Count stops at 10, and further calls change nothing.
        if (current < 10) {
            this.count = current + 1;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.count);
        parcel.writeLong(this.firstFailTime);
    }

    public final String toStoreValue() {
        // Example: count 2 and time 500 give "2;500", which is the form parse reads back.
        return this.count + DELIMITER + this.firstFailTime;
    }

    protected FalseCount(Parcel parcel) {
        this.count = parcel.readInt();
        this.firstFailTime = parcel.readLong();
        Logger2.debug(TAG, "getStoreValue:" + toStoreValue());
    }

    public FalseCount() {
        this.count = 0;
        this.firstFailTime = 0L;
    }
}
