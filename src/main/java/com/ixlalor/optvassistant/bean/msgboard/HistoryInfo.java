/*
 * Viewing-history record for one episode of an album: ids, source, type, title, horizontal image,
 * total duration, playback position, episode number and history time. It implements Android
 * Parcelable so it can be passed between components. writeToParcel writes seven strings, then
 * duration, second and episodeNo as ints, and historyTime as a long last. Both readFromParcel and
 * the protected Parcel constructor read back in exactly that sequence. Any field added, removed or
 * reordered must change all three places in step, or values land in the wrong fields.
 */
package com.ixlalor.optvassistant.bean.msgboard;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryInfo implements Parcelable {
    /**
     * 专辑id
     */
    private String sid;
    /**
     * 剧集id
     */
    private String eid;
    /**
     * 视频id
     */
    private String vid;

    private String cpSource;

    /**
     * 影视类型
     */
    private String contentType;
    /**
     * 剧集名字
     */
    private String title;

    /**
     * 横图
     */
    private String horizontalIcon;
    /**
     * 历史记录时间
     */
    private long historyTime;

    /**
     * 剧集总时长
     */
    private int duration;
    /**
     * 当前播放时间点
     */
    private int second;
    /**
     * 第几集
     */
    private int episodeNo;

    public String getContentType()
    {
        return contentType;
    }

    public String getCpSource()
    {
        return cpSource;
    }

    /**
     * Returns 0 because the parcel carries only strings and numbers and no special objects such as
     * file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getDuration()
    {
        return duration;
    }

    public String getEid()
    {
        return eid;
    }

    public int getEpisodeNo()
    {
        return episodeNo;
    }

    public long getHistoryTime()
    {
        return historyTime;
    }

    public String getHorizontalIcon()
    {
        return horizontalIcon;
    }

    public int getSecond()
    {
        return second;
    }

    public String getSid()
    {
        return sid;
    }

    public String getTitle()
    {
        return title;
    }

    public String getVid()
    {
        return vid;
    }

    /**
     * Refills an existing instance with the same reads as the Parcel constructor. It must stay in
     * the same sequence as writeToParcel: the seven strings first, then duration, second,
     * episodeNo, and historyTime last.
     */
    public void readFromParcel(Parcel in)
    {
        this.sid = in.readString();
        this.eid = in.readString();
        this.vid = in.readString();
        this.cpSource = in.readString();
        this.contentType = in.readString();
        this.title = in.readString();
        this.horizontalIcon = in.readString();
        // The parcel sequence differs from the declaration sequence, where historyTime comes
        // before duration; the parcel puts historyTime after the three ints.
        this.duration = in.readInt();
        this.second = in.readInt();
        this.episodeNo = in.readInt();
        this.historyTime = in.readLong();
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setCpSource(String cpSource)
    {
        this.cpSource = cpSource;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setEid(String eid)
    {
        this.eid = eid;
    }

    public void setEpisodeNo(int episodeNo)
    {
        this.episodeNo = episodeNo;
    }

    public void setHistoryTime(long historyTime)
    {
        this.historyTime = historyTime;
    }

    public void setHorizontalIcon(String horizontalIcon)
    {
        this.horizontalIcon = horizontalIcon;
    }

    public void setSecond(int second)
    {
        this.second = second;
    }

    public void setSid(String sid)
    {
        this.sid = sid;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setVid(String vid)
    {
        this.vid = vid;
    }

    @Override
    public String toString()
    {
        return "HistoryInfo{" +
                "sid='" + sid + '\'' +
                ", eid='" + eid + '\'' +
                ", vid='" + vid + '\'' +
                ", cpSource='" + cpSource + '\'' +
                ", contentType='" + contentType + '\'' +
                ", title='" + title + '\'' +
                ", horizontalIcon='" + horizontalIcon + '\'' +
                ", historyTime=" + historyTime +
                ", duration=" + duration +
                ", second=" + second +
                ", episodeNo=" + episodeNo +
                '}';
    }

    /**
     * flags is ignored; the sequence written here is the contract that both readers rely on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.sid);
        dest.writeString(this.eid);
        dest.writeString(this.vid);
        dest.writeString(this.cpSource);
        dest.writeString(this.contentType);
        dest.writeString(this.title);
        dest.writeString(this.horizontalIcon);
        dest.writeInt(this.duration);
        dest.writeInt(this.second);
        dest.writeInt(this.episodeNo);
        // Written as a long, last, to match the readLong calls at the end of both readers; reading
        // it as an int would shift nothing after it but would truncate the value.
        dest.writeLong(historyTime);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel, so the name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<HistoryInfo> CREATOR = new Parcelable.Creator<HistoryInfo>() {
        @Override
        public HistoryInfo createFromParcel(Parcel source)
        {
            return new HistoryInfo(source);
        }

        @Override
        public HistoryInfo[] newArray(int size)
        {
            // Returns an array of the requested size whose slots are all null; the framework fills
            // them.
            return new HistoryInfo[size];
        }
    };

    /**
     * No-argument constructor for building an instance through the setters; strings start null and
     * numbers start at 0.
     */
    public HistoryInfo() {
    }

    /**
     * Reads fields in the same sequence as writeToParcel and readFromParcel. It is used only
     * through CREATOR.createFromParcel.
     */
    protected HistoryInfo(Parcel in) {
        this.sid = in.readString();
        this.eid = in.readString();
        this.vid = in.readString();
        this.cpSource = in.readString();
        this.contentType = in.readString();
        this.title = in.readString();
        this.horizontalIcon = in.readString();
        this.duration = in.readInt();
        this.second = in.readInt();
        this.episodeNo = in.readInt();
        this.historyTime = in.readLong();
    }
}
