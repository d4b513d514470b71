/*
 * Supplies an Android Context and is told when mirror mode ends.
 */
package com.ixlalor.optvassistant.callback;

import android.content.Context;

public interface ContextProvider {

	Context getContext();
	void onMirrorModeEnd();
}
