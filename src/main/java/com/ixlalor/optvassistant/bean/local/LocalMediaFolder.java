package com.ixlalor.optvassistant.bean.local;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A media-store bucket (or the aggregate of all media, bucket id -1) with its items and cover.
 */
public class LocalMediaFolder implements Parcelable, Serializable {
    private long bucketId;
    private String folderName;
    private String path;
    private String firstImagePath;
    private String firstMimeType;
    private LocalMedia cover;
    private int folderTotalNum;
    private List<LocalMedia> data = new ArrayList<>();

    public LocalMediaFolder() {
    }

    protected LocalMediaFolder(Parcel in) {
        bucketId = in.readLong();
        folderName = in.readString();
        path = in.readString();
        firstImagePath = in.readString();
        firstMimeType = in.readString();
        cover = in.readParcelable(LocalMedia.class.getClassLoader());
        folderTotalNum = in.readInt();
        data = in.createTypedArrayList(LocalMedia.CREATOR);
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public void setFirstMimeType(String firstMimeType) {
        this.firstMimeType = firstMimeType;
    }

    public LocalMedia getCover() {
        return cover;
    }

    public void setCover(LocalMedia cover) {
        this.cover = cover;
    }

    public int getFolderTotalNum() {
        return folderTotalNum;
    }

    public void setFolderTotalNum(int folderTotalNum) {
        this.folderTotalNum = folderTotalNum;
    }

    public List<LocalMedia> getData() {
        return data;
    }

    public void setData(List<LocalMedia> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bucketId);
        dest.writeString(folderName);
        dest.writeString(path);
        dest.writeString(firstImagePath);
        dest.writeString(firstMimeType);
        dest.writeParcelable(cover, flags);
        dest.writeInt(folderTotalNum);
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMediaFolder> CREATOR = new Creator<LocalMediaFolder>() {
        @Override
        public LocalMediaFolder createFromParcel(Parcel in) {
            return new LocalMediaFolder(in);
        }

        @Override
        public LocalMediaFolder[] newArray(int size) {
            return new LocalMediaFolder[size];
        }
    };
}
