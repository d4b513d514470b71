package com.ixlalor.tv.call.api.bean;

/**
 * The data of the TV's /obtainErosVipInfo answer; nothing reads its fields.
 */
public class VipInfo {
}
