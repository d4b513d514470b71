/*
 * Receives shelf callbacks for the "tvshelf" channel, which ShelfCardManager registers with this
 * class as its component. Updates are passed to ControlModel so it can rebuild the card, and
 * deletions and broadcasts are only logged.
 */
package com.ixlalor.optvassistant.shelfcard;

import android.content.Context;
import android.content.Intent;

import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.tv.util.TvLog;

import net.ixlalor.shelf.card.CardManager;
import net.ixlalor.shelf.card.CardProvider;

public class OPTVShelfCardProvider  extends CardProvider {
    @Override
    public void onDeleted(Context context, String channel, int cardId) {
        TvLog.logDebug(OPTVShelfCardProvider.class.getSimpleName(), "onDeleted");
    }

    @Override
    public void onUpdate(Context context, CardManager manager, String channel, int cardId){
        TvLog.logDebug(OPTVShelfCardProvider.class.getSimpleName(), "onUpdate:"+cardId);
        // Only the cardId is logged here; ControlModel does the whole refresh, using the context
        // from the callback.
        ControlModel.getInstance().updateShelfCard(context);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        TvLog.logDebug(OPTVShelfCardProvider.class.getSimpleName(), "onReceive");
    }


}
