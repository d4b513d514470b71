/*
 * Replacement (written from its callers) of the shelf card SDK's card provider: the app's receiver,
 * named by its channel, to which the launcher sends a card's update requests and deletions.
 */
package net.ixlalor.shelf.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CardProvider extends BroadcastReceiver {
    public static final String ACTION_UPDATE = "net.ixlalor.shelf.card.action.UPDATE";
    public static final String ACTION_DELETED = "net.ixlalor.shelf.card.action.DELETED";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_CARD_ID = "card_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String channel = intent.getStringExtra(EXTRA_CHANNEL);
        int cardId = intent.getIntExtra(EXTRA_CARD_ID, -1);
        if (ACTION_UPDATE.equals(intent.getAction())) {
            onUpdate(context, CardManager.getInstance(context), channel, cardId);
        } else if (ACTION_DELETED.equals(intent.getAction())) {
            onDeleted(context, channel, cardId);
        }
    }

    public void onUpdate(Context context, CardManager manager, String channel, int cardId) {
    }

    public void onDeleted(Context context, String channel, int cardId) {
    }
}
