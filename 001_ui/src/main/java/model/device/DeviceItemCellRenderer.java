/*
 * Renders each DeviceItem in a JList as a fixed-size panel with the function in bold above the
 * quantity. One renderer instance serves every cell: getListCellRendererComponent rewrites the
 * texts, colors and border on each call and returns itself. Items whose mecanismo is the empty
 * string are drawn in red and all others in black.
 */
package model.device;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class DeviceItemCellRenderer extends JPanel implements ListCellRenderer<DeviceItem> {

	private JLabel deviceName;
	private JLabel deviceQty;

	/**
	 * Cell renderer for DeviceItem lists
	 */
	public DeviceItemCellRenderer () {
		// Labels are stacked vertically, and the 5-pixel vertical and 10-pixel horizontal padding
		// is reused by every border set later so the text keeps its inset.
		DeviceItemCellRenderer.this.setLayout ( new BoxLayout ( DeviceItemCellRenderer.this , BoxLayout.Y_AXIS ) );
		DeviceItemCellRenderer.this.setBorder ( new EmptyBorder ( 5 , 10 , 5 , 10 ) );

		deviceName = new JLabel ( "" );
		deviceName.setFont ( new Font ( "MS Song" , Font.BOLD , 15 ) );
		deviceName.setAlignmentX ( JLabel.LEFT_ALIGNMENT );

		deviceQty = new JLabel ( "" );
		deviceQty.setFont ( new Font ( "MS Song" , Font.PLAIN , 13 ) );
		deviceQty.setAlignmentX ( JLabel.LEFT_ALIGNMENT );

		DeviceItemCellRenderer.this.add ( deviceName );
		DeviceItemCellRenderer.this.add ( Box.createRigidArea ( new Dimension ( 0 , 5 ) ) );
		DeviceItemCellRenderer.this.add ( deviceQty );

		// A fixed preferred size of 218 by 60 pixels gives every list cell the same size, whatever
		// text it holds.
		DeviceItemCellRenderer.this.setPreferredSize ( new Dimension ( 218 , 60 ) );
		DeviceItemCellRenderer.this.setVisible ( true );
	}

	/**
	 * Because this same panel is returned for every row, every property changed for one cell must
	 * be reset for the next, which is why each branch below sets both cases.
	 */
	@Override
	public Component getListCellRendererComponent ( JList < ? extends DeviceItem > list , DeviceItem value , int index , boolean isSelected , boolean cellHasFocus ) {
		deviceName . setText ( value . getFunction () );
		// Appending an empty string converts the int quantity to its decimal text, so a quantity
		// of 3 shows as "3".
		deviceQty . setText ( value . getQuantity () + "" );

		if ( isSelected ) {
			setBackground ( list . getSelectionBackground () );
			setForeground ( list . getSelectionForeground () );

		} else {
			setBackground ( list . getBackground () );
			setForeground ( list . getForeground () );
		}

		// The focused, selected cell gets a 1-pixel dark gray line outside the usual padding;
		// every other cell gets back the plain padding border.
		if ( isSelected && cellHasFocus ) {
			DeviceItemCellRenderer.this.setBorder ( BorderFactory.createCompoundBorder ( BorderFactory.createMatteBorder ( 1 , 1 , 1 , 1 , Color.DARK_GRAY ) , BorderFactory.createEmptyBorder ( 5 , 10 , 5 , 10 ) ) );
		} else
			DeviceItemCellRenderer.this.setBorder ( new EmptyBorder ( 5 , 10 , 5 , 10 ) );

		// getMecanismo must not return null here, since equals is called on its result. The label
		// colors are set explicitly because the panel foreground set above does not reach the
		// labels.
		if(value.getMecanismo().equals("")){
			deviceName.setForeground( Color.red );
			deviceQty.setForeground( Color.red );
		}else{
			deviceName.setForeground( Color.black );
			deviceQty.setForeground( Color.black );
		}

		return this;
	}
}
