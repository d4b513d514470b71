/*
 * Result of scanning a QR code: a device name and the QR string, both null until their setters
 * run.
 */
package com.ixlalor.optvassistant.bean.msgboard;

/**
 * 扫描二维码
 */

public class ScanCodeResult {

    /**
     * The field name uses an underscore, and its accessors keep that spelling.
     */
    private String device_name;

    private  String qr;

    public String getDevice_name()
    {
        return device_name;
    }

    public String getQr()
    {
        return qr;
    }

    public void setDevice_name(String device_name)
    {
        this.device_name = device_name;
    }

    public void setQr(String qr)
    {
        this.qr = qr;
    }
}
