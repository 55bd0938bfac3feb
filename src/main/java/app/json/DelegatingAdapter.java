/*
 * Forwards every read and write to an adapter assigned later through delegate, so this object can
 * be handed out before the real adapter exists. Any call made while delegate is still null throws
 * IllegalStateException.
 */
package app.json;

import app.util.DataIOException;
import stream.JsonReader;
import stream.JsonWriter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public final class DelegatingAdapter extends TypeAdapter {
    /**
     * Null until assigned, and it must be set before the first read or write.
     */
    public TypeAdapter delegate;

    @Override
    public final Object read(JsonReader jsonReader) throws MalformedURLException, DataIOException, UnknownHostException {
        TypeAdapter typeAdapter = delegate;
        if (typeAdapter != null) {
            return typeAdapter.read(jsonReader);
        }
        throw new IllegalStateException();
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        TypeAdapter typeAdapter = delegate;
        if (typeAdapter != null) {
            typeAdapter.write(jsonWriter, obj);
            return;
        }
        throw new IllegalStateException();
    }
}
