package com.ixlalor.optvassistant.callback2;

import android.content.Context;

/**
 * Supplies a Context and accepts refresh requests from its caller.
 */
public interface ContextProvider {

	Context getContext();
	void onMirrorModeEnd();
}
