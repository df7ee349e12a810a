import ui.MainFrame;

/**
 * Application entry point.
 *
 * @see MainFrame
 */
public class ConfiguradorHager {
	/**
	 * Application main method, creating the MainFrame
	 *
	 * @param args none
	 */
	public static void main ( String [] args ) {
		// Catching Throwable also reports Errors raised while the frame is built.
		try {
			new MainFrame();
		} catch ( Throwable t ) {
			// Prints only the cause, which shows as "null" when none was set.
			System.err.println ( t . getCause () );
			t.printStackTrace();
		}
	}
}
