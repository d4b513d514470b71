/*
 * Holds a remote control's type, connection state, remaining battery level and name. All four are
 * passed to the only constructor and can be edited afterwards. The TYPE_ and STATE_ constants name
 * the values the comments describe for type and state.
 */
package com.ixlalor.tv.call.api.bean;

/**
 * 遥控器状态实体类
 */
public class RCStateBean {
    /**
     * The TYPE_ and STATE_ values overlap at 1 and 2, so an int alone does not show which group it
     * belongs to. Compare rcType only with TYPE_ constants and rcState only with STATE_ constants.
     */
    public static final int TYPE_DRY_CELL_BATTERY = 1;//干电池遥控器
    public static final int TYPE_LITHIUM_BATTERY = 2;//锂电池遥控器
    public static final int STATE_CONNECTION_FAILED = 1;//配对连接失败
    public static final int STATE_NO_CONNECTION = 2;//没有连接
    public static final int STATE_NO_RC_DEVICE = 3;//没有遥控器设备
    public static final int STATE_CONNECTION = 4;//遥控器已连接
    public static final int STATE_NO_CONNECT_TO_TV = -1;//遥控器没连上tv
    private int    rcType;//遥控器类型： 1-干电池  2-锂电池
    private int    remainingCapacity;//电量
    private String rcName;//遥控器名称
    private int    rcState;//遥控器连接状态
    @Override
    public String toString() {
        return "RCStateBean{" + "rcType=" + rcType + ", rcState=" + rcState + ", remainingCapacity=" + remainingCapacity + ", rcName='" + rcName + '\'' + '}';
    }

    /**
     * Parameters run rcType, rcState, remainingCapacity, rcName, which differs from the field
     * declaration order. The three ints can be swapped without a compile error.
     */
    public RCStateBean(int rcType, int rcState, int remainingCapacity, String rcName) {
        this.rcType = rcType;
        this.rcState = rcState;
        this.remainingCapacity = remainingCapacity;
        this.rcName = rcName;
    }

    public String getRcName() {
        return rcName;
    }

    public int getRcState() {
        return rcState;
    }

    public int getRcType() {
        return rcType;
    }

    public int getRemainingCapacity() {
        return remainingCapacity;
    }

    public void setRcName(String rcName) {
        this.rcName = rcName;
    }

    public void setRcState(int rcState) {
        this.rcState = rcState;
    }

    public void setRcType(int rcType) {
        this.rcType = rcType;
    }

    public void setRemainingCapacity(int remainingCapacity) {
        this.remainingCapacity = remainingCapacity;
    }
}
