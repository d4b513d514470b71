/*
 * Reads an account name and avatar URI out of a Bundle at construction, under the keys username
 * and avator. A key missing from the Bundle leaves that field null, and a null Bundle throws.
 */
package com.ixlalor.optvassistant.bean;

import android.os.Bundle;

public class OPAccountInfo {
    public static final String USER_DATA_AVATAR = "avator";
    private static final String USER_NAME = "username";

    private String name;
    private String imgUri;

    public OPAccountInfo(Bundle accountInfo){
        name = accountInfo.getString(USER_NAME);
        imgUri= accountInfo.getString(USER_DATA_AVATAR);
    }

    public String getImgUri() {
        return imgUri;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString(){
        return "name:"+name +" imgUri:"+imgUri;
    }

}
