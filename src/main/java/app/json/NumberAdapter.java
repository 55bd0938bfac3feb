/*
 * Converts JSON numbers to and from Java Double or Float values, with the width chosen by kind
 * when the adapter is built. On read, a null token becomes a Java null, and any other token is
 * read as a double and narrowed to float when kind is not 0. On write, a null becomes a JSON null,
 * and each other value first goes through the owner's verifyDouble or verifyFloat check and is
 * then written unchanged.
 */
package app.json;

import com.ralrorel.app.util.JsonSerializer;

import app.util.DataIOException;
import stream.JsonReader;
import stream.JsonWriter;

import java.io.IOException;

public final class NumberAdapter extends TypeAdapter {
    // 0 reads and writes doubles, any other value floats
    public final int kind;
    public final JsonSerializer owner;

    public NumberAdapter(JsonSerializer serializer, int kind) {
        this.kind = kind;
        this.owner = serializer;
    }

    @Override
    public final Object read(JsonReader jsonReader) throws DataIOException {
        // the next token is a null
        if (jsonReader.peek() == 9) {
            jsonReader.nextNull();
            return null;
        }
        // Every number is read at double precision first, so for the float kind a value such as
        // 0.1 is only rounded to float by the cast below.
        double next = jsonReader.nextDouble();
        switch (kind) {
            case 0:
                return next;
            default:
                return (float) next;
        }
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        switch (kind) {
            case 0:
                Number number = (Number) obj;
                if (number == null) {
                    jsonWriter.nullValue();
                    return;
                } else {
                    double doubleValue = number.doubleValue();
                    JsonSerializer.verifyDouble(owner, doubleValue);
                    // The writer gets the caller's Number object, not the converted double;
                    // doubleValue is used only for the check.
                    jsonWriter.value(number);
                    return;
                }
            default:
                Number number5 = (Number) obj;
                if (number5 == null) {
                    jsonWriter.nullValue();
                    return;
                } else {
                    // The value is narrowed with floatValue only for the check, and the original
                    // Number is still what gets written.
                    JsonSerializer.verifyFloat(owner, number5.floatValue());
                    jsonWriter.value(number5);
                    return;
                }
        }
    }
}
