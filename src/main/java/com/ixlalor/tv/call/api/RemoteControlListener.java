/*
 * Callbacks for reset, stop, position, progress, results, switch and toggle events; failure codes
 * fall through EventListener's default chain.
 */
package com.ixlalor.tv.call.api;

public interface RemoteControlListener extends EventListener {
     void onReset(int state);

     void onStop(int first);

     void onPosition(int x,int y);

     void onProgress(int value);

     void onResult(int first,int second,int third,String info);

     void onSwitch(int kind);

     void onToggle(int code,boolean enabled);
}
