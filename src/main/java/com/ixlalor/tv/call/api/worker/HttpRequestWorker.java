/*
 * Sends queued InputMessage values one by one as synchronous sendText calls carrying the text, the
 * add flag and the start value, and only logs the result code and data. Messages arrive through
 * QueueWorker.enqueue, whose thread calls run until the queue stays empty.
 */
package com.ixlalor.tv.call.api.worker;

import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.call.api.bean.CommandReponse;
import com.ixlalor.tv.call.api.bean.InputMessage;
import com.ixlalor.tv.call.api.bean.Result;
import com.ixlalor.tv.util.TvLog;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class HttpRequestWorker extends QueueWorker<InputMessage> {

    @Override
    public void run() {
        while (!queue.isEmpty()) {
            InputMessage message = queue.poll();
            Call<Result<CommandReponse>> call = TvApiClient.getService().sendText(message.getText(), message.isAdd(), message.getStart());

            try {
                Response<Result<CommandReponse>> response = call.execute();

                // Retrofit leaves body null on non-2xx responses, so those are skipped without a
                // log line.
                if (response != null && response.body() != null) {
                    Result<CommandReponse> result = response.body();
                    CommandReponse commandReponse;
                    commandReponse = result.getData();

                    TvLog.logDebug("client", "HttpRequestMessageExcuter code = " + result.getCode() + "commandReponse = " + commandReponse);
                }

            } catch (IOException e) {
                // A failed call is only printed; the loop moves on to the next message and the
                // failed one is not retried.
                e.printStackTrace();
            }
        }
    }
}
