package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.msgboard.CommonResponse;
import com.ixlalor.optvassistant.bean.msgboard.MsgInfo;
import com.ixlalor.optvassistant.databases.room.MessageBoardDatabase;
import com.ixlalor.optvassistant.databases.room.model.OPMessage;
import com.ixlalor.optvassistant.network.api.ApiClient;
import com.ixlalor.optvassistant.network.api.DeviceStatusLabels;
import com.ixlalor.optvassistant.utils.AppExecutors;
import com.ixlalor.optvassistant.utils.Md5SignUtils;
import com.ixlalor.tv.util.TvLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Keeps local message rows in step with the server's per-message status.
 */
public class OPMessageBoardPresenter extends BasePresenter {

    /**
     * Shared by every query and cleared before each request is built.
     */
    private final Map<String, String> params = new HashMap<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final DeviceStatusLabels api = ApiClient.getInstance(OPTVAssistApp.getAppContext()).getApiService();

    private final MessageBoardDatabase database = MessageBoardDatabase.getInstance(OPTVAssistApp.getAppContext());

    /**
     * Only entries whose remote status is not 1 are written back. Each one becomes a separate
     * queued database update.
     */
    private void applyRemoteStatus(Map<String, MsgInfo> msgs) {
        for (Map.Entry<String, MsgInfo> entry : msgs.entrySet()) {
            final String id = entry.getKey();
            final MsgInfo value = entry.getValue();
            int status = value.getMsgStatus();
            if (status != 1) {
                TvLog.logDebug("OPMessageBoardPresenter", "update msg: " + id);
                updateMessageStatus(id, status);
            }
        }
    }

    /**
     * All writes go through the same single-thread executor. They run off the main thread and in
     * the order they were submitted, so an insert queued earlier lands before a later status
     * update.
     */
    private void updateMessageStatus(final String messageId, final int status) {
        AppExecutors.getInstance().getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                database.getMessageDao().updateStatus(messageId, status);
            }
        });
    }

    public void saveMessages(final List<OPMessage> messages) {
        AppExecutors.getInstance().getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                database.getMessageDao().insert(messages.toArray(new OPMessage[0]));
            }
        });
    }

    /**
     * Picks at most 10 messages in status 1 or 3, scanning from the end of the list. For example,
     * with 15 matching messages the last 10 ids are sent, newest position first, as
     * "id15,id14,...,id6,". The trailing comma is kept.
     */
    public void queryMsgStatus(List<OPMessage> messages) {
        TvLog.logDebug("OPMessageBoardPresenter", "queryMsgStatus");
        if (messages == null || messages.size() == 0) return;
        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = messages.size() - 1; i >= 0; i--) {
            OPMessage message = messages.get(i);
            if (message.getStatus() == 1 || message.getStatus() == 3) {
                // Checked before appending, so exactly 10 ids at most.
                if (count == 10) break;
                sb.append(message.getMessageId()).append(",");
                TvLog.logIfDebug("OPMessageBoardPresenter","PPPP MSG:  " + message.getMessage()
                        + " status: " + message.getStatus() + "  id: " + message.getMessageId());
                count++;
            }
        }

        // No message in status 1 or 3 means no request.
        if (sb.length() == 0) return;

        params.clear();
        params.put("msgIds", sb.toString());

        // The signature covers the same msgIds string that is passed to queryStatus. Both must
        // stay identical.
        String req = Md5SignUtils.signFields(params, "YOUR_SIGN_SECRET", true);

        // The network call runs on io. The result is handled on the main thread, and the database
        // writes are handed on to the executor.
        Disposable disposable = api.batchQueryMsgStatus(req, sb.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResponse<Map<String, MsgInfo>>>() {
                               @Override
                               public void accept(CommonResponse<Map<String, MsgInfo>> msg) throws Exception {
                                   // If the result map is null this line throws. RxJava then
                                   // routes the exception to the error consumer, so no status is
                                   // applied.
                                   TvLog.logDebug("OPMessageBoardPresenter", "queryMsgStatus RESPONSE success: " + msg.getRet() + msg.getResult().size());
                                   applyRemoteStatus(msg.getResult());
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                TvLog.logDebug("OPMessageBoardPresenter", "queryMsgStatus RESPONSE failed: " + throwable.getMessage());
                            }
                        });
        // Kept so detachView can cancel queries still in flight.
        disposables.add(disposable);
    }


    @Override
    public void detachView() {
        super.detachView();
        // clear() cancels current queries but leaves the container usable, so queries work again
        // after reattaching.
        disposables.clear();
    }
}
