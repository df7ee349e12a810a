// Stand-in for mdlaf.MaterialUIMovement, material-ui-swing's hover fade; the 1.1.4 mdlaf.animation one needs that library's look and feel on JButtons, so the fade is done here.
package mdlaf;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Holds one fade setting and applies it to each component added: while the mouse is over it, the
 * component's background fades to fadeTo in steps, one step every interval milliseconds, and it
 * fades back when the mouse leaves.
 */
public class MaterialUIMovement {
	private final Color fadeTo;
	private final int steps;
	private final int interval;

	public MaterialUIMovement ( Color fadeTo , int steps , int interval ) {
		this.fadeTo = fadeTo;
		this.steps = steps;
		this.interval = interval;
	}

	/**
	 * The colour faded from is the component's background at this call.
	 */
	public void add ( JComponent component ) {
		Color from = component.getBackground ();
		// Current step and the step the timer is heading for: steps on hover, 0 otherwise.
		int [] step = { 0 , 0 };
		Timer timer = new Timer ( interval , null );
		timer.addActionListener ( e -> {
			step [ 0 ] += Integer.signum ( step [ 1 ] - step [ 0 ] );
			float t = step [ 0 ] / ( float ) steps;
			component.setBackground ( new Color ( Math.round ( from.getRed () + ( fadeTo.getRed () - from.getRed () ) * t ) ,
												  Math.round ( from.getGreen () + ( fadeTo.getGreen () - from.getGreen () ) * t ) ,
												  Math.round ( from.getBlue () + ( fadeTo.getBlue () - from.getBlue () ) * t ) ) );
			if ( step [ 0 ] == step [ 1 ] ) {
				timer.stop ();
			}
		} );
		component.addMouseListener ( new MouseAdapter () {
			@Override
			public void mouseEntered ( MouseEvent e ) {
				step [ 1 ] = steps;
				timer.start ();
			}

			@Override
			public void mouseExited ( MouseEvent e ) {
				step [ 1 ] = 0;
				timer.start ();
			}
		} );
	}
}
