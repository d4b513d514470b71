/*
 * Stand-in (not the real launcher) of the system launcher's shelf: the provider
 * content://net.ixlalor.shelf.card that the shelf card SDK calls. It reports its version (300000,
 * the least the app asks for), keeps the registered channels and the cards posted to them (the
 * SDK's JSON), and lists those cards through query() (columns channel, card_id, card). It accepts
 * any token and shows nothing. Registered by the app's manifest, or by Robolectric in tests.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import net.ixlalor.shelf.card.result.Result;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShelfLauncherProvider extends ContentProvider {
    public static final String AUTHORITY = "net.ixlalor.shelf.card";
    public static final int VERSION = 300000;
    /** channel name -> what it was registered with (token, provider, icon) */
    private final Map<String, Bundle> channels = new HashMap<>();
    /** channel name -> card id -> card JSON */
    private final Map<String, Map<Integer, String>> cards = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        int code = Result.SUCCESS;
        Map<Integer, String> cardsOfChannel = cards.get(arg);
        switch (method) {
            case "checkShelfVersion":
                if ("atLeast".equals(arg)) {
                    reply.putBoolean("is_supported", VERSION >= extras.getInt("version"));
                } else {
                    code = Result.ERROR_INVALID_ARGUMENT;
                }
                break;
            case "isChannelRegistered":
                reply.putBoolean("is_registered", channels.containsKey(arg));
                break;
            case "registerChannel":
                channels.put(arg, new Bundle(extras));
                cards.putIfAbsent(arg, new LinkedHashMap<>());
                break;
            case "postCard":
                if (cardsOfChannel == null) {
                    code = Result.ERROR_CHANNEL_NOT_REGISTERED;
                } else {
                    cardsOfChannel.put(extras.getInt("card_id"), extras.getString("card"));
                }
                break;
            case "deleteCard":
                if (cardsOfChannel == null) {
                    code = Result.ERROR_CHANNEL_NOT_REGISTERED;
                } else if (cardsOfChannel.remove(extras.getInt("card_id")) == null) {
                    code = Result.ERROR_CARD_NOT_FOUND;
                }
                break;
            default:
                code = Result.ERROR_INVALID_ARGUMENT;
        }
        reply.putInt("result_code", code);
        return reply;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"channel", "card_id", "card"});
        for (Map.Entry<String, Map<Integer, String>> channel : cards.entrySet()) {
            for (Map.Entry<Integer, String> card : channel.getValue().entrySet()) {
                cursor.addRow(new Object[]{channel.getKey(), card.getKey(), card.getValue()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
