/*
 * Runs a full-screen camera preview in a SurfaceView with a ViewfinderView drawn over it. Once a
 * surface exists and the camera permission is held, initCamera opens the camera on a new thread
 * through an RxJava Single. Back on the main thread it then creates the CaptureDecodeHandler. A
 * refused permission or a failed open closes the screen. onPause undoes this in order: it disposes
 * a pending open, stops and drops the decode handler, closes the camera and detaches the surface
 * callback. onResume then starts again from the surface state kept in hasSurface.
 */
package com.ixlalor.optvassistant.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.qrcode.camera.CameraManager;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 105;
    
    CameraManager getCameraManager() {
        return this.cameraManager;
    }


    /**
     * Returns the decode handler. It is null until a camera open succeeds and again after onPause.
     */
    public Handler getHandler() {
        return this.decodeHandler;
    }

    ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    /**
     * Created on the first successful open and stopped and cleared in onPause, so each resume
     * builds a new one.
     */
    private CaptureDecodeHandler decodeHandler;
    private CameraManager cameraManager;
    /**
     * Pending camera open. Disposing it in onPause makes the open path close the camera if opening
     * finishes after the pause.
     */
    private Disposable cameraOpenDisposable;

    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists. It decides whether onResume can open the camera at
     * once or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    private SurfaceView surfaceView;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window win = getWindow();
        setContentView(R.layout.oneplus_contorl_activity_qrcode_capture);
        // Lets the layout extend under the status and navigation bars, makes both bars transparent
        // and keeps the screen on while scanning.
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        win.setStatusBarColor(Color.TRANSPARENT);
        win.setNavigationBarColor((Color.TRANSPARENT));
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        // back btn
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        hasSurface = false;

        viewfinderView = findViewById(R.id.viewfinder);

        // Built once per activity and shared with the viewfinder. It is only opened in initCamera
        // and closed in onPause.
        cameraManager = new CameraManager(getApplication());
        viewfinderView.setCameraManager(cameraManager);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause() {
        TvLog.logDebug(TAG, "onPause:" + hasSurface);
        if (cameraOpenDisposable != null) {
            cameraOpenDisposable.dispose();
            cameraOpenDisposable = null;
        }
        if (decodeHandler != null) {
            decodeHandler.stop();
            decodeHandler = null;
        }

        cameraManager.closeDriver();
        // Without a surface, onResume will add this callback again, so it is removed here to avoid
        // a duplicate registration.
        if (!hasSurface) {
            (surfaceView.getHolder()).removeCallback(this);
        }
        super.onPause();
    }

    /**
     * An empty grantResults array counts as a refusal and closes the screen. On a grant nothing
     * runs here: the permission dialog pauses the activity, and the following onResume calls
     * initCamera while the surface exists.
     */
    public void onRequestPermissionsResult(int requestCode, String[] strArray1, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CAMERA && (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
        super.onRequestPermissionsResult(requestCode, strArray1, grantResults);
    }

    private boolean hasCameraPermission() {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the camera at once when the surface survived the pause. Otherwise it registers for
     * surfaceCreated.
     */
    protected void onResume() {
        super.onResume();
        TvLog.logDebug(TAG, "onResume:" + hasSurface);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        TvLog.logDebug(TAG, "surfaceChanged");
    }

    /**
     * Only the first creation triggers initCamera. A null holder is logged here and then makes
     * initCamera throw.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        TvLog.logDebug(TAG, "surfaceCreated");
        if (surfaceHolder == null) {
            TvLog.logError(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    /**
     * Clearing the flag makes the next onResume wait for a new surface before opening the camera.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
        TvLog.logDebug(TAG, "surfaceDestroyed");
    }

    /**
     * Several outcomes are possible. A null holder throws, and an already open camera is only
     * logged. A missing permission starts a request. Otherwise the camera opens in the background.
     */
    private void initCamera(final SurfaceHolder surfaceHolder) {
        TvLog.logDebug(TAG, "initCamera:" + surfaceHolder);
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        } else if (cameraManager.isOpen()) {
            TvLog.logWarn(TAG, "initCamera() while already open -- late SurfaceView callback?");
        } else if (!hasCameraPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        } else {
            // On an IOException or RuntimeException the emitter signals the error and the screen
            // closes. The decode handler is then not created.
            cameraOpenDisposable = Single.create(new SingleOnSubscribe<String>() {

                @Override
                public void subscribe(SingleEmitter<String> emitter) throws Exception {
                    try {
                        cameraManager.openDriver(surfaceHolder);
                        // If onPause disposed the Single while openDriver was running, no one will
                        // receive the result, so the camera just opened is closed here.
                        if (emitter.isDisposed()) {
                            cameraManager.closeDriver();
                            return;
                        }
                        emitter.onSuccess("");
                    } catch (IOException ioe) {
                        TvLog.logErrorWithThrowable(TAG, "IOException", ioe);
                        if (!emitter.isDisposed()) {
                            emitter.onError(ioe);
                        }
                    } catch (RuntimeException e) {
                        TvLog.logErrorWithThrowable(TAG, "Unexpected error initializing camera", e);
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                    }
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    // Creates the decode handler only if none exists. Invalidating the viewfinder
                    // lets it draw now that the camera manager can supply framing rectangles.
                    if (decodeHandler == null) {
                        decodeHandler = new CaptureDecodeHandler(CaptureActivity.this, decodeFormats, decodeHints, characterSet, cameraManager);
                    }
                    viewfinderView.invalidate();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Any open failure, as well as a cancellation signalled as an error, closes
                    // the activity.
                    finish();
                }
            });
        }
    }
}
