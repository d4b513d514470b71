/*
 * Kids-mode settings for a TV: an on/off switch, a per-session watch limit in minutes, the minutes
 * watched so far in the current session, and a command type. It is a plain holder. switchFlag is a
 * String rather than a boolean, so callers compare text values. WatchTimeOptions.minutes follows
 * the same convention that 0 means no limit.
 */
package com.ixlalor.optvassistant.bean.msgboard;

public class KidsModeSetting {
    /**
     * 是否开启儿童模式开关
     */
    private String switchFlag;
    /**
     * 单次观看时长, 分钟 0代表不限时
     */
    private int watchTimes;
    /**
     * 本次已观看时长
     */
    private int currentWatchTimes;
    /**
     * 命令类型
     */
    private int commandType;

    public int getCommandType()
    {
        return commandType;
    }

    public int getCurrentWatchTimes()
    {
        return currentWatchTimes;
    }

    public String getSwitchFlag()
    {
        return switchFlag;
    }

    /**
     * Minutes; 0 means unlimited, so a check such as currentWatchTimes >= watchTimes must treat 0
     * as a special case, or every session would count as over the limit.
     */
    public int getWatchTimes()
    {
        return watchTimes;
    }

    public void setCommandType(int commandType)
    {
        this.commandType = commandType;
    }

    public void setCurrentWatchTimes(int currentWatchTimes)
    {
        this.currentWatchTimes = currentWatchTimes;
    }

    public void setSwitchFlag(String switchFlag)
    {
        this.switchFlag = switchFlag;
    }

    public void setWatchTimes(int watchTimes)
    {
        this.watchTimes = watchTimes;
    }

    @Override
    public String toString()
    {
        return "KidsModeSetting{" +
                "switchFlag='" + switchFlag + '\'' +
                ", watchTimes=" + watchTimes +
                ", currentWatchTimes=" + currentWatchTimes +
                ", commandType=" + commandType +
                '}';
    }
}
