/*
 * Gson type adapter that stores an Android Intent as its intent-scheme URI string and rebuilds it
 * with Intent.parseUri, using the same URI_INTENT_SCHEME flag in both directions. A JSON null
 * becomes a null Intent, and a null Intent is written as JSON null.
 */
package net.ixlalor.shelf.card.adapter;

import android.content.Intent;
import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.URISyntaxException;

public class IntentAdapter extends TypeAdapter {
    private static final String TAG = "IntentAdapter";

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeIntent(out, (Intent) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readIntent(in);
    }

    public void writeIntent(JsonWriter out, Intent intent) throws IOException {
        if (intent == null) {
            out.nullValue();
            return;
        }

        out.value(intent.toUri(Intent.URI_INTENT_SCHEME));
    }

    public Intent readIntent(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String uri = in.nextString();
        Intent intent = null;

        // A malformed URI is logged and gives a null result instead of an exception, so callers
        // cannot tell it apart from a stored null.
        try {
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Failed to parse uri: " + uri);
        }

        return intent;
    }
}
