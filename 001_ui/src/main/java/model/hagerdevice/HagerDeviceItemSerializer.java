/*
 * Writes a HagerDeviceItem for MapDB as an int id followed by seven UTF strings in the order
 * serie, color, funcion, base, mecanismo, tecla, marco. deserialize reads an int and seven strings
 * back and passes them to the constructor by position.
 */
package model.hagerdevice;

import java.io.IOException;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.mapdb.DataInput2;
import org.mapdb.DataOutput2;
import org.mapdb.Serializer;

public class HagerDeviceItemSerializer implements Serializer<HagerDeviceItem> , Serializable {
	@Override
	public void serialize ( @NotNull DataOutput2 out , @NotNull HagerDeviceItem value ) throws IOException {
        out . writeInt ( value.getId () );
		out . writeUTF ( value . getSerie () );
		out . writeUTF ( value . getColor () );
		out . writeUTF ( value . getFuncion () );
		out . writeUTF ( value . getBase () );
		out . writeUTF ( value . getMecanismo () );
		out . writeUTF ( value . getTecla () );
		out . writeUTF ( value . getMarco () );
	}

	/**
	 * Because the reads are positional and run left to right, the HagerDeviceItem constructor
	 * parameters must follow exactly the write order used in serialize.
	 */
	@Override
	public HagerDeviceItem deserialize ( @NotNull DataInput2 input , int available ) throws IOException {
		return new HagerDeviceItem ( input . readInt () ,
									 input . readUTF () ,
									 input . readUTF () ,
									 input . readUTF () ,
									 input . readUTF () ,
									 input . readUTF () ,
									 input . readUTF () ,
									 input . readUTF () );
	}
}
