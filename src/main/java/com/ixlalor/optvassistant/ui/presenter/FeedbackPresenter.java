/*
 * Runs a feedback screen. It loads problem categories, gets device info and a log stream from the
 * connected TV through ControlModel, and submits a report. Categories are read from a DiskLruCache
 * entry, with a bundled asset as fallback. When the network is up, the cached list is shown before
 * the server list, and the server list is then written back to the cache. Submitting first trades
 * the device info for an access token, then posts the report either alone or with a zip of the
 * given paths and extra text built in reportDir. Results reach the view only while it is attached,
 * and the category subscriptions are disposed in detachView.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.FeedbackListener;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.feedback.api.FeedbackApiClient;
import com.ixlalor.optvassistant.feedback.report.ReportData;
import com.ixlalor.optvassistant.feedback.response.AuthResponse;
import com.ixlalor.optvassistant.feedback.response.ReportResponse;
import com.ixlalor.optvassistant.presenter.net.service.RetrofitService;
import com.ixlalor.optvassistant.presenter.net.service.RxSchedulers;
import com.ixlalor.optvassistant.utils.DateUtils;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.ZipUtils;
import com.ixlalor.optvassistant.vod.model.bean.response.FeedbackCategory;
import com.ixlalor.tv.call.api.FeedbackInfoListener;
import com.ixlalor.tv.call.api.StreamListener;
import com.ixlalor.tv.call.api.bean.FeedbackInfo;
import com.ixlalor.tv.util.TvLog;

import com.bumptech.glide.disklrucache.DiskLruCache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class FeedbackPresenter extends BasePresenter<FeedbackListener> {

    private Context context;
    /**
     * Holds the log archives written by fetchFeedbackLog and the zips built for reports; a
     * successful report empties it.
     */
    private File reportDir;
    /**
     * Only the category loads are added here. Once detachView disposes it, RxJava disposes any
     * later addition at once, so a load started after detach never delivers.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays null if opening fails; every reader and writer of the cache checks for that and falls
     * back or skips.
     */
    private DiskLruCache cache;
    private ControlModel controlModel;


    public FeedbackPresenter(Context context) {
        this.context = context;
        // Both directories live under the app cache directory, so the system may clear them.
        File cacheDir = new File(context.getCacheDir().getPath() + File.separator + "data-cache");
        reportDir = new File(context.getCacheDir().getPath() + File.separator + "report");
        try {
            // App version 1, one value per entry, and a size limit of 1024 * 1024 * 20 =
            // 20,971,520 bytes (20 MiB).
            cache = DiskLruCache.open(cacheDir, 1, 1, 1024 * 1024 * 20);
            // Runs only if the cache opened, because an IOException from open skips this line.
            if (!reportDir.exists()) reportDir.mkdirs();
        } catch (IOException e) {
            e.printStackTrace();
        }
        controlModel = ControlModel.getInstance();
    }

    @Override
    public void attachView(FeedbackListener view) {
        super.attachView(view);

    }

    /**
     * Zips on whatever thread subscribes. It emits one File and never calls onComplete, so callers
     * must use it through flatMap. An exception from ZipUtils is turned into onError by
     * Observable.create.
     */
    final Observable<File> createZipObservable(final List<String> paths, final String log){
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                File s = ZipUtils.zipFiles(context,reportDir, paths, log);
                emitter.onNext(s);
            }
        });
    }


    /**
     * Returns null when the asset text is empty, parses to an empty list, or the view has already
     * detached. The caller treats null as "nothing to show".
     */
    private List<FeedbackCategory> loadDefaultCategories() {
        String text = readAssetText("optv_problem_category.txt");
        if (!TextUtils.isEmpty(text)) {
            List<FeedbackCategory> categories = new Gson()
                    .fromJson(text, new TypeToken<List<FeedbackCategory>>() {
                    }.getType());
            if (!ArrayUtils.isEmpty(categories) && isViewAttached()) {
                return categories;
            }
        }
        return null;
    }

    /**
     * Emits at most one list, then completes. The cached list wins if it parses to a non-empty
     * list. Otherwise the bundled default is emitted if there is one. An IOException from the
     * cache falls through to the default instead of failing.
     */
    private Observable<List<FeedbackCategory>> loadCachedCategories() {
        return Observable.create(new ObservableOnSubscribe<List<FeedbackCategory>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FeedbackCategory>> emitter) throws Exception {
                if (cache != null) {
                    try {
                        DiskLruCache.Value snapshot = cache.get("feedback_category");
                        if (snapshot != null) {
                            // Index 0 is the only value, because the cache was opened with one
                            // value per entry.
                            String json = snapshot.getString(0);
                            if (!TextUtils.isEmpty(json)) {
                                List<FeedbackCategory> categories = new Gson()
                                        .fromJson(json, new TypeToken<List<FeedbackCategory>>() {
                                        }.getType());
                                if (!ArrayUtils.isEmpty(categories)) {
                                    emitter.onNext(categories);
                                    emitter.onComplete();
                                    return;
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                List<FeedbackCategory> categories = loadDefaultCategories();
                if (categories != null) emitter.onNext(categories);
                emitter.onComplete();
            }
        });
    }

    /**
     * Joins lines with no separator, so line breaks are dropped; this is harmless for JSON unless
     * a string value spans lines. On failure it returns whatever was read, possibly an empty
     * string.
     */
    private String readAssetText(String name) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(am.open(name)));
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null)
                    sb.append(line);
            } finally {
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public void loadFeedbackCategories() {

        // Offline, only the cache or the bundled default is shown, and no server request is made.
        if (!NetworkUtil.getInstance().isNetworkConnected(context)) {

            Disposable disposable1 = loadCachedCategories()
                    .compose(RxSchedulers.<List<FeedbackCategory>>applySchedulers())
                    .subscribe(new Consumer<List<FeedbackCategory>>() {
                @Override
                public void accept(List<FeedbackCategory> feedbackCategories) throws Exception {
                    if (isViewAttached()) {
                        getView().showCategories(feedbackCategories);
                    }
                }
            });
            disposables.add(disposable1);
            return;
        }
        // Cached categories are shown first, then the ones fetched from the server
        Disposable disposable2 = RetrofitService.getInstance().getApi()
                .getFeedbackCategories(ServiceConstants.server("feedback.categories"))
                .doOnNext(new Consumer<List<FeedbackCategory>>() {
                    @Override
                    public void accept(List<FeedbackCategory> categories) throws Exception {
                        // Saves each server list so the next offline load can show it.
                        saveCategoriesToCache(categories);
                    }
                })
                .startWith(loadCachedCategories())
                .compose(RxSchedulers.<List<FeedbackCategory>>applySchedulers())
                .subscribe(new Consumer<List<FeedbackCategory>>() {
                    @Override
                    public void accept(List<FeedbackCategory> categories) throws Exception {
                        if (isViewAttached()) {
                            getView().showCategories(categories);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // errors are ignored
                    }
                });
        disposables.add(disposable2);
    }

    /**
     * Registers a listener on the shared ControlModel. Each FeedbackInfo it receives is logged
     * and, if a view is attached, forwarded to showFeedbackInfo.
     */
    public void fetchFeedbackInfo() {
        controlModel.setFeedbackListener(new FeedbackInfoListener() {
            @Override
            public void onFeedback(FeedbackInfo s) {
                TvLog.logDebug("OPFeedbackPresenter", "obtainFeedbackInfo s=" + s);
                if (isViewAttached()) getView().showFeedbackInfo(s);
            }
        });

    }

    public void fetchFeedbackLog() {
        // The file name is fixed once, at registration. Every stream later delivered to this
        // listener rewrites the same file, because FileOutputStream truncates.
        final File logFile = new File(reportDir, createLogFileName());
        final String path = logFile.getAbsolutePath();
        controlModel.setInputListener(new StreamListener() {
            @Override
            public void onStream(InputStream stream) {
                TvLog.logDebug("OPFeedbackPresenter", "obtainFeedbackLog s=" + stream);
                // A null stream or a write failure both end in onLogObtained; only a complete
                // write reports the path through onLogReady.
                if (stream != null)
                    try {
                        writeStreamToFile(path, stream);
                        if (isViewAttached()) getView().onLogReady(path);
                    } catch (IOException e) {
                        TvLog.logErrorWithThrowable("OPFeedbackPresenter", "obtainFeedbackLog writeToLocal error", e);
                        if (isViewAttached()) getView().onLogObtained();
                    }
                else {
                    if (isViewAttached()) getView().onLogObtained();
                }
            }
        });
    }

    private String createLogFileName() {
        // The pattern has 17 digits, from year down to millisecond, so the name is "log-" + 17
        // digits + ".zip". Names differ between calls made in different milliseconds.
        String now = DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");
        StringBuilder sb = new StringBuilder();
        sb.append("log-").append(now).append(".zip");
        return sb.toString();
    }

    private String createReportName(FeedbackCategory category, FeedbackInfo syncInfo) {
        StringBuilder sb = new StringBuilder();
        // The title has the form categoryName-mode-sn-yyyyMMddHHmm. Its timestamp is accurate to
        // the minute, unlike the log file name.
        sb.append(category.getName())
                .append("-")
                .append(syncInfo.getMode())
                .append("-")
                .append(syncInfo.getSn())
                .append("-")
                .append(DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmm"));
        return sb.toString();
    }

    @Override
    public void detachView() {
        super.detachView();
        // The view is detached before disposal, so callbacks that still run see isViewAttached()
        // as false.
        disposables.dispose();
    }

    public void submitFeedback(FeedbackInfo syncInfo, FeedbackCategory category, String description, final String extra, List<String> paths) {
        final ReportData report = new ReportData();
        report.setDeviceId(syncInfo.getSn());
        report.setCategory(category.getName());
        report.setSymptom("feedback crash");
        report.setDescription(description);
        report.setTimestamp(System.currentTimeMillis());
        // Whole seconds since the epoch, cast to int.
        report.setNotificationId((int) (System.currentTimeMillis() / 1000));
        report.setTitle(createReportName(category, syncInfo));
        String linux = syncInfo.getRomVersion();
        report.setVersion(linux);
        report.setModel(syncInfo.getMode());

        final FeedbackInfo finalInfo = syncInfo;
        final List finalPaths = paths;

        // This subscription is not added to disposables, so it keeps running after detach; the
        // isViewAttached checks below keep it from touching a detached view.
        FeedbackApiClient.getInstance().requestToken(syncInfo).map(new Function<AuthResponse, String>() {
            @Override
            public String apply(AuthResponse authResponse) throws Exception {
                // An empty token becomes an IOException carrying the server's error and
                // description. That skips the upload and reaches the error consumer, which reports
                // the failure.
                if (TextUtils.isEmpty(authResponse.getAccessToken())) {
                    throw new IOException(authResponse.getError() + ":" + authResponse.getErrorDescription());
                } else {
                    return authResponse.getAccessToken();
                }
            }
        }).flatMap(new Function<String, ObservableSource<ReportResponse>>() {
            @Override
            public ObservableSource<ReportResponse> apply(final String accessToken) throws Exception {
                // Nothing to attach, so the report is posted without a file and no zip is built.
                if(ArrayUtils.isEmpty(finalPaths) && TextUtils.isEmpty(extra)) {
                    return FeedbackApiClient.getInstance().submitFeedback(report, accessToken, finalInfo.getUserAgent(), null);
                }else {
                    //进行zip包装
                    return createZipObservable(finalPaths, extra).flatMap(new Function<File, ObservableSource<ReportResponse>>() {
                        @Override
                        public ObservableSource<ReportResponse> apply(File file) throws Exception {
                            ObservableSource<ReportResponse> feedbackResponse = FeedbackApiClient.getInstance().submitFeedback(report, accessToken, finalInfo.getUserAgent(), file);
                            return feedbackResponse;
                        }
                    });
                }
            }
        }).compose(RxSchedulers.<ReportResponse>applySchedulers()).subscribe(new Consumer<ReportResponse>() {
            @Override
            public void accept(ReportResponse reportResponse) throws Exception {
                if (isViewAttached()) {
                    TvLog.logDebug("OPFeedbackPresenter", "accept: " + reportResponse.getRet());
                    // Ret 0 means success. The report directory (logs and zips) is emptied only on
                    // this path and only while the view is attached, so the files stay for a retry
                    // after a failure.
                    if (reportResponse.getRet() == 0) {
                        deleteDirContents(reportDir);
                        getView().onReportSuccess();
                    } else {
                        TvLog.logDebug("OPFeedbackPresenter", "report failed: " + reportResponse.toString());
                        getView().onReportFailed();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (isViewAttached()) getView().onReportFailed();
            }
        });
    }

    //保存文件到本地
    private static void writeStreamToFile(String path, InputStream stream) throws IOException {
        // Copies in 1024-byte chunks and flushes after each write. The output closes before the
        // input, and both close even if reading or writing throws.
        int len = 0;
        byte[] b = new byte[1024];
        try {
            FileOutputStream fos = new FileOutputStream(path);
            try {
                while ((len = stream.read(b)) != -1) {
                    fos.write(b, 0, len);
                    fos.flush();
                }
            } finally {
                fos.close();
            }
        } finally {
            stream.close();
        }
    }

    /**
     * Deletes everything under dir, depth first so directories are empty before deletion, but
     * keeps dir itself. listFiles returns null if dir is missing or unreadable, and then nothing
     * happens.
     */
    private static void deleteDirContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteDirContents(f);
            f.delete();
        }
    }

    /**
     * Overwrites the single "feedback_category" entry with the list as JSON. The new value becomes
     * visible only after commit.
     */
    private void saveCategoriesToCache(List<FeedbackCategory> categories) {
        if (cache == null) return;
        try {
            DiskLruCache.Editor editor = cache.edit("feedback_category");
            editor.set(0, new Gson().toJson(categories));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
