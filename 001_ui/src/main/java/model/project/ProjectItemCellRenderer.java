/*
 * Renders each ProjectItem in a JList as a horizontal row: a 72-pixel icon, a 10-pixel gap, and
 * the name stacked above the address. One instance is reused for every cell. Each call sets the
 * texts, loads and scales the item's own icon through Utils.getImage, then applies selection
 * colors and the focus border. The constructor loads a default image so the icon label has content
 * before the first render.
 */
package model.project;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import utils.Utils;

public class ProjectItemCellRenderer extends JPanel implements ListCellRenderer<ProjectItem> {

	private JLabel projectName;
	private JLabel projectAddress;
	private JLabel projectIcon;

	/**
	 * Cell renderer for ProjectItem lists
	 */
	public ProjectItemCellRenderer () {
		ProjectItemCellRenderer.this.setLayout ( new BoxLayout ( ProjectItemCellRenderer.this , BoxLayout.X_AXIS ) );

		Image image = Utils.getImage ( "projects_accomodation.png" );
		image = image.getScaledInstance ( 72 , 72 , Image.SCALE_SMOOTH );
		ImageIcon imageIcon = new ImageIcon ( image );

		projectIcon = new JLabel ( "" );
		projectIcon.setBorder ( new EmptyBorder ( 3 , 3 , 3 , 3 ) );
		projectIcon.setIcon ( imageIcon );
		projectIcon.setPreferredSize ( new Dimension ( 75 , 75 ) );

		projectName = new JLabel ( "---" );
		projectName . setFont ( new Font ( "MS Song" , Font.BOLD , 15 ) );
		projectName . setAlignmentX ( JLabel.LEFT_ALIGNMENT );

		projectAddress = new JLabel ( "---" );
		projectAddress . setFont ( new Font ( "MS Song" , Font.PLAIN , 12 ) );

		JPanel infoPanel = new JPanel ();
		// A null background makes Swing paint this inner panel with its parent's background, so it
		// follows the selection color set on the renderer.
		infoPanel . setBackground ( null );
		infoPanel . setLayout ( new BoxLayout ( infoPanel , BoxLayout.Y_AXIS ) );
		infoPanel . add ( projectName );
		infoPanel . add ( projectAddress );


		ProjectItemCellRenderer.this.add ( projectIcon );
		ProjectItemCellRenderer.this.add ( Box.createRigidArea ( new Dimension ( 10 , 0 ) ) );
		ProjectItemCellRenderer.this.add ( infoPanel );
	}


	@Override
	public Component getListCellRendererComponent ( JList < ? extends ProjectItem > list , ProjectItem value , int index , boolean isSelected , boolean cellHasFocus ) {
		projectName . setText ( value . getName () );
		projectAddress . setText ( value . getAddress () );

		// The icon is loaded by name and scaled to 72 by 72 on every call, so this work is
		// repeated for each cell each time the list paints.
		Image image = Utils.getImage ( value.getIcon () );
		image = image.getScaledInstance ( 72 , 72 , Image.SCALE_SMOOTH );
		ImageIcon imageIcon = new ImageIcon ( image );
		projectIcon.setIcon ( imageIcon );

		if ( isSelected ) {
			setBackground ( list . getSelectionBackground () );
			setForeground ( list . getSelectionForeground () );
		} else {
			setBackground ( list . getBackground () );
			setForeground ( list . getForeground () );
		}
		// The labels keep their own foreground colors, so they are copied from the panel to follow
		// the selection state chosen just above.
		projectName . setForeground ( getForeground () );
		projectAddress . setForeground ( getForeground () );

		// Only a selected and focused cell gets a 1-pixel dark gray line; the border is otherwise
		// removed so no earlier cell's outline carries over.
		if ( isSelected && cellHasFocus ) {
			setBorder ( BorderFactory.createLineBorder ( Color.DARK_GRAY , 1 ) );
		} else
			setBorder ( null );

		return this;
	}
}
