/*
 * Base contract for converting between a JsonReader or JsonWriter and plain Java objects: read
 * returns one value from the reader and write emits one value for obj.
 */
package app.json;

import app.util.DataIOException;
import stream.JsonReader;
import stream.JsonWriter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public abstract class TypeAdapter {
    public abstract Object read(JsonReader jsonReader) throws DataIOException, MalformedURLException, UnknownHostException;

    public abstract void write(JsonWriter jsonWriter, Object obj) throws IOException;
}
