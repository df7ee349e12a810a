/*
 * Builds the main window body by stacking four panels in a RelativeLayout with fill enabled: a
 * settings toolbar holding a fixed-height spacer and the "Ajustes" label, then three colored
 * panels for projects, rooms and detail. Each panel is added with a Float constraint, in the order
 * 8, 25, 25, 50.
 */
package mainframe;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import utils.RelativeLayout;

public class MainLayoutContainer extends Container {

	public MainLayoutContainer () {
		RelativeLayout relativeLayout = new RelativeLayout ( 0 );
		relativeLayout . setFill ( true );
		this.setLayout( relativeLayout );
		
		JPanel toolbar = new JPanel ();
		// A zero-width, 25-pixel-high rigid area keeps the toolbar row at least 25 pixels tall
		// whatever the label's height.
		Component box = Box.createRigidArea( new Dimension ( 0 , 25 ) );
		toolbar . add ( box );
		JLabel settingsLabel = new JLabel ( "Ajustes" );
		
		toolbar . add ( settingsLabel );
		
		JPanel projectsToolbar = new JPanel ();
		projectsToolbar.setLayout ( new BoxLayout ( projectsToolbar , BoxLayout.PAGE_AXIS ) );
		projectsToolbar.setBackground ( Color.RED );
		
		JPanel roomsToolbar = new JPanel ();
		roomsToolbar.setBackground ( Color.GRAY );
		
		JPanel  detailToobar = new JPanel ();
		detailToobar.setBackground ( Color.PINK );
		
		add( toolbar , new Float ( 8 ) );
		add( projectsToolbar , new Float ( 25 ) );
		add( roomsToolbar , new Float ( 25 ) );
		add( detailToobar , new Float ( 50 ) );
	}
	
	/**
	 * Resolves path relative to this class's resource location. When the resource is not found it
	 * prints the path to standard error and returns null, so callers must check for null.
	 */
	private ImageIcon createImageIcon ( String path , String description ) {
		URL imgURL = getClass ().getResource ( path );
		if ( imgURL != null ) {
			return new ImageIcon ( imgURL , description );
		} else {
			System . err . println ( "Couldn't find file: " + path );
			return null;
		}
	}
}
