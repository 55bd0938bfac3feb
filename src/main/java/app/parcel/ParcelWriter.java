/*
 * Writes and walks length-prefixed fields inside an Android Parcel. Each field starts with a
 * two-int header, its byte length (header included) and its id. beginField writes the header with
 * a zero length and patches the previous field's length once the next field begins. seekField hops
 * from header to header by those lengths, and openSub makes a nested writer over the same parcel
 * and class maps.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import app.collection.ClassMap;
import app.util.PathBuilder;

public final class ParcelWriter extends BaseWriter {

    public final Parcel parcel;

    public final int startPos;
    public final int endPos;
    public final String indent;

    /**
     * Maps a field id to the parcel position of its header, so its length can be back-filled
     * later.
     */
    public final SparseIntArray offsets = new SparseIntArray();

    public int lastField = -1;
    public int currentId = -1;

    /**
     * Read cursor for seekField; it starts at startPos and jumps to the next header by each stored
     * length.
     */
    public int pos;

    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
                new ClassMap(), new ClassMap(), new ClassMap());
    }

    public ParcelWriter(Parcel parcel, int startPos, int endPos, String indent,
                        ClassMap writerMap, ClassMap readerMap, ClassMap defaultMap) {
        super(writerMap, readerMap, defaultMap);

        this.parcel = parcel;
        this.startPos = startPos;
        this.endPos = endPos;

        this.pos = startPos;
        this.indent = indent;
    }

    @Override
    public final ParcelWriter openSub() {
        int start = parcel.dataPosition();
        // A parent that has not moved yet bounds the child by its own end; otherwise the child is
        // bounded by the position the parent has reached.
        int newEnd = pos == startPos ? endPos : pos;
        String newIndent = PathBuilder.appendTwo(new StringBuilder(), indent, "  ");
        return new ParcelWriter(
                parcel, start, newEnd, newIndent, writerMap, readerMap, defaultMap);
    }

    @Override
    public final boolean seekField(int index) {
        // Walks the field headers (length, id) until the id is found or has been passed
        while (pos < endPos) {
            if (currentId == index) {
                return true;
            } else if (String.valueOf(currentId).compareTo(String.valueOf(index)) > 0) {
                return false;
            }

            parcel.setDataPosition(pos);
            int length = parcel.readInt();
            currentId = parcel.readInt();

            pos += length;
        }

        return currentId == index;
    }

    @Override
    public final void beginField(int index) {
        // Back-fills the length of the previous field before starting the next one
        if (lastField >= 0) {
            int previousPos = offsets.get(lastField);
            int current = parcel.dataPosition();
            parcel.setDataPosition(previousPos);
            // The length spans header and body: a header at 100 with the next field starting at
            // 132 stores 32.
            parcel.writeInt(current - previousPos);
            parcel.setDataPosition(current);
        }

        lastField = index;

        offsets.put(index, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(index);
    }

}
