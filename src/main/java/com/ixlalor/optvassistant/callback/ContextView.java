/*
 * A view that reports and sets mirror mode and supplies a Context.
 */
package com.ixlalor.optvassistant.callback;

import android.content.Context;

public interface ContextView {

	void onMirrorModeChanged(boolean enabled);

	void setMirrorModeEnabled(boolean enabled);

	Context getContext();

}
