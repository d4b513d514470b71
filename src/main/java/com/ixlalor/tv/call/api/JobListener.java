/*
 * Makes onDone abstract; failure codes still use EventListener's default chain.
 */
package com.ixlalor.tv.call.api;

public interface JobListener extends EventListener {

    void onDone();

}
