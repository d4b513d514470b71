package com.ixlalor.optvassistant.bean.local;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One image or video of the device's media store. path is what the picker loads (a content uri
 * from Android Q on), realPath the file's path on disk.
 */
public class LocalMedia implements Parcelable, Serializable {
    private long id;
    private String path;
    private String realPath;
    private String fileName;
    private String parentFolderName;
    private long duration;
    private int chooseModel;
    private String mimeType;
    private int width;
    private int height;
    private long size;
    private long bucketId;
    private long dateAddedTime;

    public LocalMedia(long id, String path, String realPath, String fileName, String parentFolderName, long duration,
                      int chooseModel, String mimeType, int width, int height, long size, long bucketId, long dateAddedTime) {
        this.id = id;
        this.path = path;
        this.realPath = realPath;
        this.fileName = fileName;
        this.parentFolderName = parentFolderName;
        this.duration = duration;
        this.chooseModel = chooseModel;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.size = size;
        this.bucketId = bucketId;
        this.dateAddedTime = dateAddedTime;
    }

    /**
     * A file found by its path: the path serves as both path and real path.
     */
    public LocalMedia(String path, String fileName, long dateAddedTime) {
        this.path = path;
        this.realPath = path;
        this.fileName = fileName;
        this.dateAddedTime = dateAddedTime;
    }

    protected LocalMedia(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(),
                in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readLong(), in.readLong(), in.readLong());
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return realPath;
    }

    public long getDuration() {
        return duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public long getBucketId() {
        return bucketId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(realPath);
        dest.writeString(fileName);
        dest.writeString(parentFolderName);
        dest.writeLong(duration);
        dest.writeInt(chooseModel);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeLong(bucketId);
        dest.writeLong(dateAddedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
