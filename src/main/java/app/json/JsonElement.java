/*
 * Common base for JSON tree nodes whose toString renders the node as JSON text, using a lenient
 * JsonWriter over an in-memory StringWriter.
 */
package app.json;

import bind.Defaults;
import bind.ElementWriter;
import bind.Strictness;
import stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonElement {
    @Override
    public final String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.lenient = true;
            Strictness strictness = Defaults.instance;
            ElementWriter.write(jsonWriter, this);
            return stringWriter.toString();
        } catch (IOException e) {
            // The writer targets memory, so an IOException is not expected here and is raised as
            // an AssertionError.
            throw new AssertionError(e);
        }
    }
}
