/*
 * Generic envelope for interface responses: an error message, a typed result payload of type T, an
 * integer return code and a version number. Each field has only a plain getter and setter, with no
 * checks, so the ints read as 0 and the others as null until they are set.
 */
package com.ixlalor.optvassistant.bean.msgboard;

/**
 * 众多接口返回的通用格式
 */

public class CommonResponse<T> {

    /**
     * 错误信息
     */
    private String errmsg;
    /**
     * 返回结果
     */
    private T result;
    /**
     * errorCode
     */
    private int ret;

    /**
     * 版本号
     */
    private int version;

    public String getErrmsg()
    {
        return errmsg;
    }

    public T getResult()
    {
        return result;
    }

    /**
     * ret is a primitive int, so a response that never sets it reads as 0 and cannot be told apart
     * from one that explicitly carries 0.
     */
    public int getRet()
    {
        return ret;
    }

    public int getVersion()
    {
        return version;
    }

    public void setErrmsg(String errmsg)
    {
        this.errmsg = errmsg;
    }

    public void setResult(T result)
    {
        this.result = result;
    }

    public void setRet(int ret)
    {
        this.ret = ret;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }


}
