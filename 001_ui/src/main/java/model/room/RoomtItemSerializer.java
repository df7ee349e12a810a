/*
 * Turns a RoomItem into bytes for a MapDB store and rebuilds it from them. The record is the fixed
 * sequence of long, UTF string and int values in full-constructor order. That order is the stored
 * format: writer and reader must change together, or data already stored will be read into the
 * wrong fields.
 */
package model.room;

import java.io.IOException;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.mapdb.DataInput2;
import org.mapdb.DataOutput2;
import org.mapdb.Serializer;

/**
 * Serializable class to read and write into database
 */
public class RoomtItemSerializer implements Serializer<RoomItem>, Serializable {

    /**
     * Each writeUTF throws NullPointerException when the string is null. It throws
     * UTFDataFormatException when the modified UTF-8 form is longer than 65535 bytes. A failure
     * partway through leaves a partial record in out.
     */
    @Override
    public void serialize(@NotNull DataOutput2 out, @NotNull RoomItem value) throws IOException {
        out.writeLong(value.getId());
        out.writeUTF(value.getName());
        out.writeUTF(value.getIcon());
        out.writeLong(value.getProjectItemId());
        out.writeUTF(value.getColor());
        out.writeUTF(value.getSerie());
        out.writeInt(value.getMarco1Elemento());
        out.writeUTF(value.getMarco1ElementoRef());
        out.writeInt(value.getMarco2EH());
        out.writeUTF(value.getMarco2EHRef());
        out.writeInt(value.getMarco2EV());
        out.writeUTF(value.getMarco2EVRef());
        out.writeInt(value.getMarco3EH());
        out.writeUTF(value.getMarco3EHRef());
        out.writeInt(value.getMarco3EV());
        out.writeUTF(value.getMarco3EVRef());
        out.writeInt(value.getMarco4EH());
        out.writeUTF(value.getMarco4EHRef());
        out.writeInt(value.getMarco4EV());
        out.writeUTF(value.getMarco4EVRef());
        out.writeInt(value.getMarco5EH());
        out.writeUTF(value.getMarco5EHRef());
        out.writeInt(value.getMarco5EV());
        out.writeUTF(value.getMarco5EVRef());
    }

    @Override
    public RoomItem deserialize(@NotNull DataInput2 input, int available) throws IOException {
        // Java evaluates the arguments left to right, so the reads happen in the order written.
        // Each read lands in the constructor parameter that matches the field serialize wrote at
        // that point.
        return new RoomItem(
                input.readLong(),
                input.readUTF(),
                input.readUTF(),
                input.readLong(),
                input.readUTF(),
                input.readUTF(),
                input.readInt(),
                input.readUTF(),
                input.readInt(),
                input.readUTF(),
                input.readInt(),
                input.readUTF(),
                input.readInt(),
                input.readUTF(),
                input.readInt(),
                input.readUTF(),
                input.readInt(),
                input.readUTF(),
                input.readInt(),
                input.readUTF(),
                input.readInt(),
                input.readUTF(),
                input.readInt(),
                input.readUTF()
                );
    }
}
