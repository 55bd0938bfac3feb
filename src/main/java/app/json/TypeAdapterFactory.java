/*
 * Builds a TypeAdapter for the type in the token on behalf of the given serializer.
 */
package app.json;

import com.google.gson.reflect.TypeToken;
import com.ralrorel.app.util.JsonSerializer;

public interface TypeAdapterFactory {
    TypeAdapter create(JsonSerializer jsonSerializer, TypeToken typeToken);
}
