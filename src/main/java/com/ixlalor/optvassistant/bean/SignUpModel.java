/*
 * Wraps a sign-up response holding ret, errMsg, errCode and a nested DataModel. It is read from a
 * JSON file with Gson and written back out as JSON. load returns null on failure instead of
 * throwing, and toString returns the full JSON.
 */
package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.util.TvLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

public class SignUpModel extends AbstractModel implements Serializable {

    private static final String TAG = "SignUpModel";
    @SerializedName("ret")
    private String mRet;
    @SerializedName("errMsg")
    private String mErrMsg;
    @SerializedName("errCode")
    private String mErrCode;
    @SerializedName("data")
    private DataModel mData;

    /**
     * Returns null, with the error logged, if the file cannot be opened or parsed; an empty file
     * also yields null from Gson. The reader decodes with the platform default charset.
     */
    public static SignUpModel load(final String szFilePath) {
        SignUpModel u = null;
        Gson gson = new Gson();
        FileInputStream is = null;
        try {
            is = new FileInputStream(szFilePath);
            u = gson.fromJson(new InputStreamReader(is), SignUpModel.class);
        } catch (Exception e) {
            TvLog.logError(TAG, "SignUpModel ERROR "+ e);
        }finally {
            // Closing the underlying stream releases the file whether parsing succeeded or not.
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return u;
    }

    @Override
    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Keeps characters such as < and & literal in the output instead of escaping them as
        // Unicode sequences.
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

    public String getRet() {
        return mRet;
    }

    public void setRet(String ret) {
        mRet = ret;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public void setErrMsg(String errMsg) {
        mErrMsg = errMsg;
    }

    public String getErrCode() {
        return mErrCode;
    }

    public void setErrCode(String errCode) {
        mErrCode = errCode;
    }

    public DataModel getData() {
        return mData;
    }

    public void setData(DataModel data) {
        mData = data;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
