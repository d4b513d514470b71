/*
 * Gson type adapter that stores an ImageContentStyle.ImageStyle as its toString() text and turns
 * that text back into the matching constant on read. The untyped write and read overrides only
 * cast or forward to the typed methods, so passing write a value of another type throws a
 * ClassCastException. A JSON null becomes a null style, and a null style is written as JSON null.
 */
package net.ixlalor.shelf.card.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import net.ixlalor.shelf.card.ImageContentStyle;

public class ImageStyleAdapter extends TypeAdapter {

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeImageStyle(out, (ImageContentStyle.ImageStyle) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readImageStyle(in);
    }

    public void writeImageStyle(JsonWriter out, ImageContentStyle.ImageStyle style) throws IOException {
        if (style == null) {
            out.nullValue();
            return;
        }

        out.value(style.toString());
    }

    public ImageContentStyle.ImageStyle readImageStyle(JsonReader in) throws IOException {
        // The null token must be consumed with nextNull before returning, or the reader stays
        // positioned on it and the next read sees it again.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String value = in.nextString();
        if (value.equals(ImageContentStyle.ImageStyle.HUGE.toString())) {
            return ImageContentStyle.ImageStyle.HUGE;
        } else if (value.equals(ImageContentStyle.ImageStyle.MEDIUM.toString())) {
            return ImageContentStyle.ImageStyle.MEDIUM;
        } else if (value.equals(ImageContentStyle.ImageStyle.SMALL.toString())) {
            return ImageContentStyle.ImageStyle.SMALL;
        }

        // A string that matches none of HUGE, MEDIUM or SMALL returns null rather than throwing.
        return null;
    }
}
