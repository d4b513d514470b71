/*
 * Replacement (written from its callers) of the shelf card SDK's card manager: posts a card (as JSON
 * written with the SDK's Gson adapters) to a channel of the launcher's provider
 * content://net.ixlalor.shelf.card, and deletes it.
 */
package net.ixlalor.shelf.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.ixlalor.shelf.card.adapter.ImageStyleAdapter;
import net.ixlalor.shelf.card.adapter.IntentAdapter;
import net.ixlalor.shelf.card.adapter.OperationAdapter;
import net.ixlalor.shelf.card.result.PostCardResult;
import net.ixlalor.shelf.card.result.Result;

public class CardManager {
    private static final String TAG = "CardManager";
    private static final Uri SHELF_URI = Uri.parse("content://net.ixlalor.shelf.card");
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Intent.class, new IntentAdapter())
            .registerTypeAdapter(Card.Action.Operation.class, new OperationAdapter())
            .registerTypeAdapter(ImageContentStyle.ImageStyle.class, new ImageStyleAdapter())
            .disableHtmlEscaping()
            .create();
    private static CardManager instance;
    private final Context context;

    private CardManager(Context context) {
        this.context = context;
    }

    public static synchronized CardManager getInstance(Context context) {
        if (instance == null) {
            instance = new CardManager(context.getApplicationContext());
        }
        return instance;
    }

    public PostCardResult post(String token, String channel, int cardId, Card card) {
        Bundle extras = new Bundle();
        extras.putString("token", token);
        extras.putInt("card_id", cardId);
        extras.putString("card", GSON.toJson(card));
        return new PostCardResult(call(context, "postCard", channel, extras).getInt("result_code"));
    }

    public Result delete(String token, String channel, int cardId) {
        Bundle extras = new Bundle();
        extras.putString("token", token);
        extras.putInt("card_id", cardId);
        return new Result(call(context, "deleteCard", channel, extras).getInt("result_code"));
    }

    /** The provider's reply; with the shelf absent, one holding ERROR_SHELF_UNAVAILABLE. */
    static Bundle call(Context context, String method, String arg, Bundle extras) {
        Bundle reply = null;
        try {
            reply = context.getContentResolver().call(SHELF_URI, method, arg, extras);
        } catch (RuntimeException e) {
            Log.w(TAG, method + ": " + e);
        }
        if (reply == null) {
            reply = new Bundle();
            reply.putInt("result_code", Result.ERROR_SHELF_UNAVAILABLE);
        }
        return reply;
    }
}
