/*
 * Replacement (written from its callers) of CameraX's ProcessCameraProvider, with the camera a
 * plain stand-in: once bound to a lifecycle it hands what standin.CameraScene shows, ten frames a
 * second, to the bound ImageAnalysis use cases while the lifecycle is started, until it is
 * unbound or the lifecycle is destroyed. Zoom is kept; focusing has nothing to do.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.CameraScene;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<StandInCamera> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(INSTANCE);
        return future;
    }

    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        StandInCamera camera = new StandInCamera(owner, useCases);
        bound.add(camera);
        return camera;
    }

    public synchronized void unbindAll() {
        for (StandInCamera camera : bound) {
            camera.close();
        }
        bound.clear();
    }

    private static ListenableFuture<Void> done() {
        ResolvableFuture<Void> future = ResolvableFuture.create();
        future.set(null);
        return future;
    }

    private static final class StandInCamera implements Camera, CameraControl, CameraInfo, LifecycleEventObserver {
        private final LifecycleOwner owner;
        private final List<ImageAnalysis> analyses = new ArrayList<>();
        private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(() -> 1f);
        private final ScheduledExecutorService frames = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "stand-in camera");
            thread.setDaemon(true);
            return thread;
        });

        StandInCamera(LifecycleOwner owner, UseCase... useCases) {
            this.owner = owner;
            for (UseCase useCase : useCases) {
                if (useCase instanceof ImageAnalysis) {
                    analyses.add((ImageAnalysis) useCase);
                }
            }
            owner.getLifecycle().addObserver(this);
            frames.scheduleAtFixedRate(this::deliver, 0, 100, TimeUnit.MILLISECONDS);
        }

        private void deliver() {
            if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                for (ImageAnalysis analysis : analyses) {
                    analysis.deliver(CameraScene.frame());
                }
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                close();
            }
        }

        void close() {
            frames.shutdownNow();
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoom;
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            float kept = Math.max(1f, ratio);
            zoom.postValue(() -> kept);
            return done();
        }

        @Override
        public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
            return done();
        }
    }
}
