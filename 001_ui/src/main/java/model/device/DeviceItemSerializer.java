/*
 * Writes a DeviceItem for MapDB as three longs (id, room id, project id), then mecanismo, marco
 * and tecla as UTF strings, an int quantity and finally the function as a UTF string. deserialize
 * reads that same sequence back, so the order of fields in both methods must stay identical.
 */
package model.device;

import java.io.IOException;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.mapdb.DataInput2;
import org.mapdb.DataOutput2;
import org.mapdb.Serializer;

/**
 * Serializer for MapDB which converts {@link DeviceItem} into bytes and back.
 */
public class DeviceItemSerializer implements Serializer<DeviceItem> , Serializable {
	@Override
	public void serialize ( @NotNull DataOutput2 out , @NotNull DeviceItem value ) throws IOException {
		out . writeLong ( value.getId () );
		out . writeLong ( value.getRoomId () );
		out . writeLong ( value.getProjectId () );
		out . writeUTF ( value . getMecanismo () );
		out . writeUTF ( value . getMarco () );
		out . writeUTF ( value . getTecla () );
		out . writeInt ( value . getQuantity () );
		out . writeUTF ( value . getFunction () );
	}

	/**
	 * Java evaluates constructor arguments left to right, so the reads happen in the written
	 * order, and the DeviceItem constructor must take its parameters in that same order.
	 */
	@Override
	public DeviceItem deserialize ( @NotNull DataInput2 input , int available ) throws IOException {
		return new DeviceItem ( input . readLong () ,
								input . readLong () ,
								input . readLong () ,
								input . readUTF () ,
								input . readUTF () ,
								input . readUTF () ,
								input . readInt () ,
								input . readUTF () );
	}
}
