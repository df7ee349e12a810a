/*
 * Writes a ProjectItem for MapDB as a long id followed by the name, address, icon and default
 * family as UTF strings. deserialize reads them back in that order into the ProjectItem
 * constructor.
 */
package model.project;

import java.io.IOException;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.mapdb.DataInput2;
import org.mapdb.DataOutput2;
import org.mapdb.Serializer;

/**
 * Serializer for MapDB which converts {@link ProjectItem} into bytes and back.
 */
public class ProjectItemSerializer implements Serializer<ProjectItem> , Serializable {

	@Override public void serialize ( @NotNull DataOutput2 out , @NotNull ProjectItem value ) throws IOException {
		out.writeLong ( value . getId () );
		out . writeUTF ( value . getName () );
		out . writeUTF ( value . getAddress () );
		out . writeUTF ( value . getIcon () );
		out . writeUTF ( value . getDefaulfFamily () );
	}

	/**
	 * The reads run left to right, so the ProjectItem constructor must take id, name, address,
	 * icon and default family in exactly this order.
	 */
	@Override public ProjectItem deserialize ( @NotNull DataInput2 input , int available ) throws IOException {
		return new ProjectItem ( input.readLong () , input . readUTF () , input . readUTF () , input . readUTF () , input . readUTF () );
	}
}
