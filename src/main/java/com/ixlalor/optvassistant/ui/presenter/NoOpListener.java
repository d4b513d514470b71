/*
 * Implements EventListener without declaring any members of its own.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.tv.call.api.EventListener;

class NoOpListener implements EventListener {

}
