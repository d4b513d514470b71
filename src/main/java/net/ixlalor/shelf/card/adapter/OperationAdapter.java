/*
 * Gson type adapter that writes Card.Action.Operation as its toString() text and reads it back by
 * comparing the text with that of ACTIVITY, BROADCAST and SERVICE. The typed writeOperation and
 * readOperation do the work, and the untyped overrides only cast or forward to them. A JSON null
 * becomes a null operation, and a null operation is written as JSON null.
 */
package net.ixlalor.shelf.card.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import net.ixlalor.shelf.card.Card;

public class OperationAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeOperation(out, (Card.Action.Operation) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readOperation(in);
    }

    public void writeOperation(JsonWriter out, Card.Action.Operation operation) throws IOException {
        if (operation == null) {
            out.nullValue();
            return;
        }

        out.value(operation.toString());
    }

    public Card.Action.Operation readOperation(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String value = in.nextString();

        // Matching relies on each constant's toString(), so reading works only while those strings
        // stay distinct; any other string returns null instead of throwing.
        if (value.equals(Card.Action.Operation.ACTIVITY.toString())) {
            return Card.Action.Operation.ACTIVITY;
        } else if (value.equals(Card.Action.Operation.BROADCAST.toString())) {
            return Card.Action.Operation.BROADCAST;
        } else if (value.equals(Card.Action.Operation.SERVICE.toString())) {
            return Card.Action.Operation.SERVICE;
        } else {
            return null;
        }
    }
}
