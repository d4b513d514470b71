/*
 * Loads local video folders on a background thread and hands them to the attached view on the main
 * thread. It also stores every video from those folders as one flat list in RenderDeviceManager.
 * While a view is attached, a MediaStore observer reloads the folders whenever external video
 * content changes, provided write-external-storage permission is granted. detachView unregisters
 * that observer and disposes all pending loads, while isConnected and getCurrentDevice report the
 * TV state from ControlModel.
 */
package com.ixlalor.optvassistant.presenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.localvideo.LocalVideo;
import com.ixlalor.optvassistant.localvideo.LocalVideoFolder;
import com.ixlalor.optvassistant.localvideo.LocalVideoModel;
import com.ixlalor.optvassistant.localvideo.RenderDeviceManager;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoPresenter extends
        BasePresenter<DeviceListCallback> {
    private ControlApi deviceSource;
    private DeviceListProvider folderSource;

    private ContentObserver videoObserver;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public LocalVideoPresenter() {
        folderSource = new LocalVideoModel();
        deviceSource = ControlModel.getInstance();
    }

    @Override
    public void attachView(DeviceListCallback view) {
        super.attachView(view);
        // new Handler() binds to the calling thread's Looper, so onChange is delivered on the
        // thread that attached the view.
        videoObserver = new VideoChangeObserver(new Handler());
        // notifyForDescendants is true, so changes to individual video entries under the external
        // video URI also trigger onChange.
        OPTVAssistApp.getAppContext()
                .getContentResolver()
                .registerContentObserver(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
    }

    @Override
    public void detachView() {
        super.detachView();
        if (videoObserver != null) {
            OPTVAssistApp.getAppContext()
                    .getContentResolver()
                    .unregisterContentObserver(videoObserver);
        }
        // dispose, unlike clear, leaves the container disposed, so any load added to it afterwards
        // is disposed immediately.
        disposables.dispose();
    }

    class VideoChangeObserver extends ContentObserver {

        public VideoChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            TvLog.logDebug("LocalVideoPresenter",
                    "Local video contentProvider changed,uri=" + MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            final int hasPermission = OPTVAssistApp.getAppContext()
                    .checkSelfPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Without the permission the change is ignored and the view keeps its current folders.
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                loadFolders(false);
            }
        }
    }

    public void loadFolders(final boolean refresh) {

        disposables.add(io.reactivex.Observable
                .create(
                        new ObservableOnSubscribe<List<LocalVideoFolder>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<LocalVideoFolder>> e) throws Exception {
                                // Runs on a computation thread; refresh is passed through to the
                                // folder source unchanged.
                                List<LocalVideoFolder> folders = folderSource.getDevices(refresh);

                                List<LocalVideo> reloadVideoList = new ArrayList<>();
                                // Flattens the videos of all folders, in folder order, into a new
                                // list that replaces the shared one whole instead of changing it
                                // in place.
                                for (LocalVideoFolder folder : folders) {
                                    reloadVideoList.addAll(folder.getVideoList());
                                }
                                // Stored before onNext, so by the time the view gets the folders
                                // the shared video list already reflects them.
                                RenderDeviceManager.getInstance().setVideoList(reloadVideoList);
                                e.onNext(folders);
                            }
                        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<LocalVideoFolder>>() {
                    @Override
                    public void accept(List<LocalVideoFolder> devices) throws Exception {
                        // The load may finish after the view has detached; this check keeps
                        // results from reaching a missing view.
                        if (isViewAttached()) {
                            getView().onDevicesLoaded(devices);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    // An error consumer is required, since without one RxJava routes the error to
                    // its global handler as OnErrorNotImplementedException. Here failures are
                    // dropped and the view gets no callback.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }));
    }

    public boolean isConnected() {
        OPTVDevice currentDevice = deviceSource.getCurrentDevice();
        // Having no current device counts as not connected.
        if (currentDevice == null) {
            return false;
        } else {
            return currentDevice.isConnected();
        }
    }

    public OPTVDevice getCurrentDevice() {
        return deviceSource.getCurrentDevice();
    }
}
