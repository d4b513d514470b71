/*
 * A full-screen code scanner. It runs the back camera preview and an analyzer that reports zxing
 * Result objects under CameraX, overlays a ScanWechatView frame, and adds tap-to-focus and
 * pinch-to-zoom on the preview. Control goes from the camera permission check to initScan, which
 * adds the frame and posts startCamera so the preview view is laid out first. startCamera sizes
 * the use cases, binds them to this lifecycle on the main thread and wires the gestures. Decoded
 * text goes to returnScanResult, which delivers once and either returns it to the caller or
 * forwards it to the remote device list, finishing this screen either way.
 */
package com.ixlalor.optvassistant.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.zxing.Result
import com.ixlalor.optvassistant.R
import com.ixlalor.optvassistant.utils.ScanAnalyzer
import com.ixlalor.optvassistant.utils.ScanResultCallback
import com.ixlalor.optvassistant.widget.GestureTouchListener
import com.ixlalor.optvassistant.widget.ScanWechatView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ScanMsgBoardActivity : AppCompatActivity() {
    /** 检测相机权限 */
    private fun hasCameraPermission(): Boolean {
        return checkSelfPermission(Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Set only after a successful bind in startCamera. Until then they are null, so focus and zoom
     * requests do nothing.
     */
    private var cameraControl: CameraControl? = null
    private var cameraInfo: CameraInfo? = null
    /**
     * Computed in startCamera before either use case is built. Both builders fall back to
     * 1080x1080 while it is null.
     */
    private var previewSize: Size? = null

    private var scanView: ScanWechatView? = null
    private var container: RelativeLayout? = null

    /** 是否需要返回结果(有些入口需要跳转扫码界面扫码后返回) */
    private var scanRequested: Boolean = false

    /** camera */
    private var camera: Camera? = null
    private val cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * A single thread runs the analyzer, so frames are analysed one at a time. It is shut down in
     * onDestroy.
     */
    private var analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null

    /**
     * Latch read by returnScanResult, so only the first decoded result is delivered and later
     * decodes are ignored.
     */
    private var resultSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sm_board)

        if (!hasCameraPermission()) {
            // initScan waits until onRequestPermissionsResult reports the grant.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA)
        } else {
            initScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdownNow interrupts the analysis thread. The camera use cases are released through
        // the lifecycle they were bound to.
        analysisExecutor.shutdownNow()
        scanView?.stopScan()
    }

    private fun initScan() {
        // The scan_request extra picks the delivery mode used by returnScanResult. A missing
        // intent or extra means the result is forwarded to the device list.
        scanRequested = intent?.getBooleanExtra("scan_request", false) ?: false
        // The frame must exist before startCamera runs, because buildImageAnalysis reads its scan
        // rect.
        setupScanView()

        // Wait for the views to be properly laid out
        findViewById<PreviewView>(R.id.pvCamera)!!.post {
            // Set up the camera and its use cases
            startCamera()
        }
    }

    /** 初始化扫码框 */
    private fun setupScanView() {
        container = findViewById<RelativeLayout>(R.id.smBoardLayout)
        // 增加扫码框
        scanView = ScanWechatView(this).also {
            it.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Inserted at child index 1, so it draws above the layout's first child and below any
            // later ones. addView throws if the layout has no child yet.
            container?.addView(it, 1)
        }
    }


    /**
     * 选取与给定宽高比最接近的预览比例(4:3 或 16:9)
     *
     */
    private fun pickAspectRatio(w: Int, h: Int): Int {
        val targetAspectRatio = 4.0 / 3.0
        val pickPreviewRatio = 16.0 / 9.0
        // The longer side is always divided by the shorter, so orientation does not matter. Equal
        // sides give 1.0, and ties go to 4:3. Example: 1080x2400 gives 2.22, which is 0.89 from
        // 4:3 and 0.44 from 16:9, so RATIO_16_9 is picked.
        val previewRatio = max(w.toDouble(), h.toDouble()) / min(w.toDouble(), h.toDouble())
        val diff1 = abs(previewRatio - targetAspectRatio)
        val diff2 = abs(previewRatio - pickPreviewRatio)
        return if (diff1 <= diff2) {// 4 : 3
            AspectRatio.RATIO_4_3
        } else {// 16 : 9
            AspectRatio.RATIO_16_9
        }
    }

    /** 初始化相机的生命周期 */
    private fun startCamera() {
        val outMetrics = DisplayMetrics()
        // display is non-null only once the view is attached, which the post in initScan ensures.
        findViewById<PreviewView>(R.id.pvCamera)!!.display.getRealMetrics(outMetrics)
        // Halving both sides keeps the ratio apart from rounding, so only the chosen AspectRatio
        // matters.
        val width = outMetrics.widthPixels / 2
        val height = outMetrics.heightPixels / 2
        val aspectRatio = pickAspectRatio(width, height)
        val width2 = findViewById<PreviewView>(R.id.pvCamera)!!.measuredWidth

        // Height is the preview width times the chosen ratio, which gives a portrait size. A
        // measured width of 1080 gives 1080x1920 for 16:9 or 1080x1440 for 4:3.
        previewSize = when (aspectRatio) {
            AspectRatio.RATIO_16_9 -> Size(width2, (width2 * (16.0 / 9.0)).toInt())
            else -> Size(width2, (width2 * (4.0 / 3.0)).toInt())
        }

        // Rotation is read once here and passed to both use cases, so a later rotation is not
        // picked up.
        val rotation = findViewById<PreviewView>(R.id.pvCamera)!!.display.rotation

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // The listener runs on the main executor, because bindToLifecycle and the view lookups
        // must run on the main thread.
        cameraProviderFuture.addListener(
            {
                // Used to bind the lifecycle of cameras to the lifecycle owner
                val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

                // Both use cases are rebuilt on each call and read the previewSize set above.
                preview = buildPreview(rotation)
                imageAnalysis = buildImageAnalysis(rotation)

                // Must unbind the use-cases before rebinding them
                cameraProvider.unbindAll()

                try {
                    camera = cameraProvider.bindToLifecycle(
                        this, cameraSelector, preview, imageAnalysis
                    )

                    // The surface provider and the gestures are attached only after the bind
                    // succeeds. A bind failure is only logged, leaving no preview output and no
                    // touch handling.
                    preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.pvCamera)!!.surfaceProvider)
                    cameraControl = camera?.cameraControl
                    cameraInfo = camera?.cameraInfo

                    setupTouchFocus()
                } catch (exc: Exception) {
                    Log.e(TAG, "Use case binding failed", exc)
                }
            }, ContextCompat.getMainExecutor(this)
        )
    }

    private fun setupTouchFocus() {
        // zoomState is a LiveData captured once, and onScale reads its latest value, so each pinch
        // multiplies the current zoom. Example: ratio 2.0 with scale 1.1 requests 2.2. A null
        // cameraInfo makes pinches do nothing.
        var zoomState = cameraInfo?.zoomState
        val touchListener =  GestureTouchListener(this@ScanMsgBoardActivity)
        touchListener.setCallback(object : GestureTouchListener.GestureCallback {
            override fun onSingleTap(x: Float, y: Float) {
                focusOnPoint(x, y)
            }

            override fun onScale(scale: Float) {
                zoomState?.value?.let {
                    cameraControl?.setZoomRatio(it.zoomRatio * scale)
                }
            }
        })
        // Every tap and pinch on the preview now goes through GestureTouchListener, replacing any
        // earlier touch listener.
        findViewById<PreviewView>(R.id.pvCamera)!!.setOnTouchListener(touchListener)
    }

    /**
     * 点触对焦
     */
    private fun focusOnPoint(x: Float, y: Float) {
        // Tap coordinates are normalized against the view's width and height, so a tap at 540,960
        // on a 1080x1920 view meters the center.
        val factory = SurfaceOrientedMeteringPointFactory(
            findViewById<PreviewView>(R.id.pvCamera)!!.width.toFloat(),
            findViewById<PreviewView>(R.id.pvCamera)!!.height.toFloat()
        )
        val point = factory.createPoint(x, y)
        //                FocusMeteringAction.FLAG_AF 单点对焦
        val action = FocusMeteringAction.Builder(
            point, FocusMeteringAction.FLAG_AF
        )
            .setAutoCancelDuration(AUTO_FOCUS_TIME, TimeUnit.SECONDS)
            .build()
        // Requests autofocus only, with no exposure or white-balance metering. CameraX cancels it
        // after AUTO_FOCUS_TIME seconds.
        cameraControl?.startFocusAndMetering(action)
    }

    /** 构造识别分析Builder */
    private fun buildImageAnalysis(rotation: Int): ImageAnalysis {
        val builder = ImageAnalysis.Builder()
            .setTargetResolution(previewSize ?: Size(1080, 1080))
            .setTargetRotation(rotation)
            .build()

        // The scan rect is read once, when the analyzer is created. Each decoded text goes to
        // returnScanResult, whose latch keeps only the first.
        builder.setAnalyzer(
            analysisExecutor,
            ScanAnalyzer(scanView?.getScanRect(), object : ScanResultCallback {
                override fun onResult(result: Result) {
                    returnScanResult(result.text)
                }
            })
        )

        return builder
    }

    /** 构造预览Builder */
    private fun buildPreview(rotation: Int): Preview {
        val builder = Preview.Builder()
            .setTargetResolution(previewSize ?: Size(1080, 1080))
            .setTargetRotation(rotation)
            .build()
        return builder
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        when (requestCode) {
            REQUEST_CODE_CAMERA -> {
                // Only the camera was requested, so only the first result is checked. An empty
                // array, as from a cancelled request, counts as denial and closes the screen.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限已被授予
                    initScan()
                } else {
                    // 权限被拒绝
                    finish()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun returnScanResult(scanCode: String?) {
        if(resultSent) return
        resultSent = true
        if (scanRequested) {
            // In request mode the code travels back on this activity's own launching intent, as
            // RESULT_OK data under SCAN_CODE_RESULT.
            intent.putExtra("SCAN_CODE_RESULT", scanCode)
            setResult(Activity.RESULT_OK, intent)
            this.finish()
        } else {
            // Otherwise the code is forwarded under the same key to the device list. This screen
            // then finishes, so going back does not return to the scanner.
            val intent = Intent(this, OPRemoteDeviceListActivity::class.java)
            intent.putExtra("SCAN_CODE_RESULT", scanCode)
            startActivity(intent)
            this.finish()
        }
    }

    companion object {
        const val TAG = "SMBoard"

        /**
         * Matched in onRequestPermissionsResult. AUTO_FOCUS_TIME is in seconds, as passed to
         * setAutoCancelDuration.
         */
        private const val REQUEST_CODE_CAMERA = 105
        private const val AUTO_FOCUS_TIME = 4L
    }
}
