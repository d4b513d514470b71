package com.ixlalor.optvassistant.presenter.net.service.callback;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Reads a server's long field whether it comes as a number or a string: "" counts as 0, and a
 * decimal or exponent form is cut to its whole part. JSON null stays null.
 */
public class LongTypeAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return Long.valueOf(0);
        }
        try {
            return new BigDecimal(text).longValue();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(text, e);
        }
    }
}
