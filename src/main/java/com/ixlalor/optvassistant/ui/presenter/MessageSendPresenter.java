/*
 * Sends message-board messages to a target device over the signed HTTP API and reports each
 * outcome to the attached ErrorListener on the main thread. Attachments go through one chain: sign
 * and request an upload URL, PUT the file or the bytes to it, then sign and send the message with
 * the download URL, which is the upload URL without its query. Text messages skip the upload
 * steps. Both flows build their signature in the shared params map under its lock, and every
 * subscription is held in disposables until detachView.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.msgboard.CommonResponse;
import com.ixlalor.optvassistant.bean.msgboard.MsgStatus;
import com.ixlalor.optvassistant.bean.msgboard.UploadUrl;
import com.ixlalor.optvassistant.callback.ErrorListener;
import com.ixlalor.optvassistant.network.api.ApiClient;
import com.ixlalor.optvassistant.network.api.DeviceStatusLabels;
import com.ixlalor.optvassistant.utils.Md5SignUtils;
import com.ixlalor.tv.call.api.transport.ThreadPools;
import com.ixlalor.tv.util.TvLog;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class MessageSendPresenter extends BasePresenter<ErrorListener> {

    /**
     * Package-visible so ImageSendTask and BitmapTarget log under the same tag.
     */
    final static String TAG = "MessageSendPresenter";

    /**
     * Scratch map reused for every signature. It is cleared and refilled only inside synchronized
     * (params), because uploadAndSend fills it both on the caller's thread and on the io thread
     * inside the flatMap.
     */
    private HashMap<String, String> params = new HashMap<>();
    private final DeviceStatusLabels api = ApiClient.getInstance(OPTVAssistApp.getAppContext()).getApiService();
    /**
     * Disposed rather than cleared in detachView; after that, add disposes any new subscription at
     * once, so the presenter cannot send again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Called by ImageSendTask or BitmapTarget with either a file path (isBytes false) or
     * re-encoded bytes (isBytes true). The view gets onSendSuccess with the message id,
     * onSendFailed with the server's ret and errmsg, or onSendFailed(500, ...) for any thrown
     * error, including a non-200 upload.
     */
    final void uploadAndSend(int fileType,
                             String business,
                             boolean isBytes,
                             String filePath,
                             byte[] bytes,
                             String targetDeviceId,
                             String templateId,
                             int contentType,
                             String content,
                             String nickname,
                             int duration) {
        // One-element arrays let the anonymous functions write values that later stages read:
        // requestUploadUrl fills mupload and mdownload, and the send stage reads mdownload.
        final String[] mupload = new String[1];
        final String[] mdownload = new String[1];
        final String[] req = new String[1];

        // The first signature covers only the common params plus fileType and business, the same
        // values generateUploadUrl receives.
        synchronized (params) {
            params.clear();
            params.putAll(DeviceStatusLabels.DeviceStatusTexts.commonParams);
            params.put("fileType", String.valueOf(fileType));
            params.put("business", business);

            req[0] = Md5SignUtils.signFields(params, "YOUR_SIGN_SECRET", true);
        }

        Disposable disposable = requestUploadUrl(fileType, business, isBytes, filePath, bytes, mupload, mdownload, req[0])
                .flatMap(new Function<Integer, ObservableSource<CommonResponse<MsgStatus>>>() {
                    @Override
                    public ObservableSource<CommonResponse<MsgStatus>> apply(Integer code) throws Exception {
                        // Any upload status other than 200 becomes an error; a 204 from the PUT,
                        // for example, ends in onSendFailed(500, "upload error:204").
                        if (code != 200) return Observable.error(new Throwable("upload error:" + code));
                        // the duration is only sent for content type 3
                        int sentDuration = duration;
                        // For example, contentType 1 with duration 15 is signed and sent as 0,
                        // while contentType 3 keeps 15.
                        if (contentType != 3) {
                            sentDuration = 0;
                        }

                        // The map is rebuilt from scratch so fileType and business from the first
                        // signature do not enter this one; its keys must match the arguments given
                        // to sendMessage.
                        synchronized (params) {
                            params.clear();
                            params.putAll(DeviceStatusLabels.DeviceStatusTexts.commonParams);
                            params.put("targetDeviceId", targetDeviceId);
                            params.put("templateId", templateId);
                            params.put("contentType", String.valueOf(contentType));
                            params.put("content", content);
                            // This read needs requestUploadUrl to have set mdownload, which the
                            // flatMap order guarantees.
                            params.put("file", mdownload[0]);
                            params.put("nickname", nickname);
                            params.put("duration", String.valueOf(sentDuration));

                            req[0] = Md5SignUtils.signFields(params, "YOUR_SIGN_SECRET", true);
                        }

                        return api.sendMessage(req[0], targetDeviceId, templateId, contentType, content, mdownload[0], nickname, sentDuration);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResponse<MsgStatus>>() {
                               @Override
                               public void accept(CommonResponse<MsgStatus> msgStatusCommonResponse) throws Exception {
                                   TvLog.logDebug(TAG, "msgStatusCommonResponse: " + msgStatusCommonResponse.getRet() + " msgId: " + (msgStatusCommonResponse.getResult() != null ? msgStatusCommonResponse.getResult().getMsgId() : null));
                                   if (!isViewAttached()) return;
                                   if (msgStatusCommonResponse.getRet() == 0)
                                       getView().onSendSuccess(msgStatusCommonResponse.getResult().getMsgId());
                                   else
                                       getView().onSendFailed(msgStatusCommonResponse.getRet(), msgStatusCommonResponse.getErrmsg());
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                TvLog.logDebug(TAG, "error: " + throwable.getMessage());
                                // Errors from the upload URL request, the PUT, a non-200 status or
                                // sendMessage all arrive here and are reported with code 500.
                                if (isViewAttached())
                                    getView().onSendFailed(500, throwable.getMessage());
                            }
                        });
        disposables.add(disposable);
    }

    /**
     * The URL request and the blocking upload in uploadFile or uploadBytes are subscribed and
     * observed on io, so neither runs on the caller's thread.
     */
    private Observable<Integer> requestUploadUrl(int fileType, String business, boolean isBytes, String filePath, byte[] bytes, String[] mupload, String[] mdownload, String req) {
        return api.generateUploadUrl(fileType, business, req)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<CommonResponse<UploadUrl>, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(CommonResponse<UploadUrl> result) throws Exception {
                        // A non-zero ret stops the chain, and the server's errmsg becomes the
                        // error message.
                        if (result.getRet() != 0)
                            return Observable.error(new Throwable(result.getErrmsg()));

                        mupload[0] = result.getResult().getUrl();
                        // The download URL is everything before the first '?', so path?query gives
                        // path. A URL without '?' makes indexOf return -1 and substring throw, and
                        // the chain then ends as an error.
                        mdownload[0] = mupload[0].substring(0, mupload[0].indexOf("?"));

                        TvLog.logIfDebug(TAG, "GET upload url success: " + mupload[0]);
                        TvLog.logIfDebug(TAG, "GET download url success: " + mdownload[0]);

                        if (isBytes)
                            return uploadBytes(mupload[0], bytes);
                        else
                            return uploadFile(mupload[0], filePath);
                    }
                });
    }

    /**
     * Streams the file in 1 KB chunks with a single PUT and emits the HTTP status once;
     * uploadAndSend compares that status with 200.
     */
    private Observable<Integer> uploadFile(final String url, final String filePath) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                HttpURLConnection urlConnection = null;
                OutputStream outputStream = null;
                FileInputStream fileInputStream = null;
                try {
                    URL targetUrl = new URL(url);
                    urlConnection = (HttpURLConnection) targetUrl.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("PUT");
                    outputStream = urlConnection.getOutputStream();
                    fileInputStream = new FileInputStream(filePath);

                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    fileInputStream.close();
                    // Closing the output stream finishes the request body before the status is
                    // read.
                    outputStream.close();

                    urlConnection.getResponseCode();
                    TvLog.logDebug(TAG, "HTTP response code: " + urlConnection.getResponseCode());

                    // Disconnect
                    urlConnection.disconnect();

                    emitter.onNext(urlConnection.getResponseCode());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Once the subscriber is disposed, the error is dropped; RxJava would
                    // otherwise send it to its global error handler.
                    if (emitter.isDisposed()) return;
                    emitter.onError(e);
                } finally {
                    // The finally block closes the streams and disconnects on every path, so a
                    // failure partway through still releases the connection; closeQuietly skips
                    // null and ignores close errors.
                    IOUtils.closeQuietly(fileInputStream);
                    IOUtils.closeQuietly(outputStream);
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
        });
    }

    /**
     * Same PUT as uploadFile, but the body comes from the in-memory bytes that BitmapTarget
     * produced. A null array makes the ByteArrayInputStream constructor throw, and that is
     * reported as an error.
     */
    private Observable<Integer> uploadBytes(final String url, final byte[] bytes) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                HttpURLConnection urlConnection = null;
                OutputStream outputStream = null;
                try {
                    URL targetUrl = new URL(url);
                    urlConnection = (HttpURLConnection) targetUrl.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("PUT");
                    outputStream = urlConnection.getOutputStream();
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);

                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = byteArrayInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    byteArrayInputStream.close();
                    outputStream.close();

                    urlConnection.getResponseCode();
                    TvLog.logDebug(TAG, "HTTP response code: " + urlConnection.getResponseCode());

                    // Disconnect
                    urlConnection.disconnect();
                    emitter.onNext(urlConnection.getResponseCode());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (emitter.isDisposed()) return;
                    emitter.onError(e);
                } finally {
                    IOUtils.closeQuietly(outputStream);
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
        });
    }

    /**
     * ImageSendTask chooses between a direct file upload and a Glide re-encode before it calls
     * uploadAndSend; results reach the view through onSendSuccess or onSendFailed.
     */
    public void sendImage(int fileType,
                          String business,
                          String filePath,
                          String targetDeviceId,
                          String templateId,
                          int contentType,
                          String content,
                          String nickname,
                          int duration) {
        ThreadPools.executeCached(new ImageSendTask(this, fileType, filePath, business, targetDeviceId, templateId, contentType, content, nickname, duration));
    }

    /**
     * Text messages use contentType 1, an empty file and duration 0. As in uploadAndSend, the
     * signature covers the common params and every field that sendMessage receives.
     */
    public void sendText(String targetDeviceId,
                         String templateId,
                         String content,
                         String nickname) {
        String req;
        synchronized (params) {
            params.clear();
            params.putAll(DeviceStatusLabels.DeviceStatusTexts.commonParams);
            params.put("targetDeviceId", targetDeviceId);
            params.put("templateId", templateId);
            params.put("contentType", String.valueOf(1));
            params.put("content", content);
            params.put("file", "");
            params.put("nickname", nickname);
            params.put("duration", String.valueOf(0));

            req = Md5SignUtils.signFields(params, "YOUR_SIGN_SECRET", true);
        }

        // Subscribed on io and observed on the main thread, so both consumers below call the view
        // on the main thread.
        Disposable disposable = api.sendMessage(req, targetDeviceId, templateId, 1, content, "", nickname, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResponse<MsgStatus>>() {
                               @Override
                               public void accept(CommonResponse<MsgStatus> msg) throws Exception {
                                   TvLog.logDebug(TAG, "sendTextMessage: " + msg.getRet());
                                   if (!isViewAttached()) return;
                                   if (msg.getRet() == 0)
                                       getView().onSendSuccess(msg.getResult().getMsgId());
                                   else
                                       getView().onSendFailed(msg.getRet(), msg.getErrmsg());
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                TvLog.logDebug(TAG, "sendTextMessage error: " + throwable.getMessage());
                                // Transport and parsing errors get code 500, as in uploadAndSend.
                                if (isViewAttached())
                                    getView().onSendFailed(500, throwable.getMessage());
                            }
                        });
        disposables.add(disposable);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Disposing stops results from reaching the detached view and cancels requests still in
        // flight.
        disposables.dispose();
    }
}
