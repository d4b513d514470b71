/*
 * Process-wide holder shared by the presenters: FindRenderPresenter writes the renderer list and
 * current renderer, and LocalVideoPresenter writes the flat list of local videos. The getters
 * return the live lists, so callers change the renderer list in place.
 */
package com.ixlalor.optvassistant.localvideo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RenderDeviceManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RenderDeviceManager instance;
    private org.fourthline.cling.model.meta.Device currentRenderer;
    private String currentName;
    /**
     * Copy-on-write, so registry callbacks can add or remove devices while another thread iterates
     * the list without a ConcurrentModificationException.
     */
    private List<org.fourthline.cling.model.meta.Device> rendererList = new CopyOnWriteArrayList<>();
    /**
     * Starts as an immutable empty list and is replaced whole by setVideoList.
     */
    private List<LocalVideo> videoList = Collections.emptyList();

    public static RenderDeviceManager getInstance() {
        if (instance == null) {
            synchronized (RenderDeviceManager.class){
                if (instance == null) {
                    instance = new RenderDeviceManager();
                }
            }
        }
        return instance;
    }

    public org.fourthline.cling.model.meta.Device getCurrentRenderer() {
        return currentRenderer;
    }

    public void setCurrentRenderer(org.fourthline.cling.model.meta.Device currentRenderer) {
        this.currentRenderer = currentRenderer;
    }

    public List<org.fourthline.cling.model.meta.Device> getRendererList() {
        return rendererList;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public List<LocalVideo> getVideoList() {
        return this.videoList;
    }

    public void setVideoList(List<LocalVideo> videoList) {
        this.videoList = videoList;
    }
}
