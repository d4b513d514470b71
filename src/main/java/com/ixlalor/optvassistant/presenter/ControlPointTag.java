package com.ixlalor.optvassistant.presenter;

/**
 * Marks the screen that FindRenderPresenter keeps renderers for. The presenter calls nothing on it;
 * while one is attached, renderer announcements update RenderDeviceManager.
 */
public interface ControlPointTag {
}
