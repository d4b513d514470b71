/*
 * Lazily creates one holder of the application context, taken from the first caller's Context.
 * Later calls ignore their argument and return that same holder.
 */
package com.heytap.accessory.fastpaircore.lan.nsd;

import android.content.Context;

public class AppContextHolder {

    private static volatile AppContextHolder instance;
    public Context appContext;

    private AppContextHolder(Context context){
        this.appContext = context;
    }

    public static final AppContextHolder getInstance(Context context) {
        if(instance == null){
            synchronized (AppContextHolder.class){
                if(instance == null){
                    instance = new AppContextHolder(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
