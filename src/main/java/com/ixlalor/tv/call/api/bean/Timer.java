/*
 * Holds a sleep timer value, a power-off timer type and a power-off time string, doing no parsing
 * or range checks. The class shares its simple name with java.util.Timer, so a file using both
 * must qualify one of them.
 */
package com.ixlalor.tv.call.api.bean;

/**
 * 定时开关机管理类
 */
public class Timer {

    private int    sleepTimer;//定时睡眠
    private int    powerOffTimerType;//定时关机类型
    private String powerOffTimer;//定时关机时间点

    public String getPowerOffTimer() {
        return powerOffTimer;
    }

    public int getPowerOffTimerType() {
        return powerOffTimerType;
    }

    public int getSleepTimer() {
        return sleepTimer;
    }

    public void setPowerOffTimer(String powerOffTimer) {
        this.powerOffTimer = powerOffTimer;
    }

    public void setPowerOffTimerType(int powerOffTimerType) {
        this.powerOffTimerType = powerOffTimerType;
    }

    public void setSleepTimer(int sleepTimer) {
        this.sleepTimer = sleepTimer;
    }
}
