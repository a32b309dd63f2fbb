package javax.microedition.lcdui;

import java.util.Vector;

/** Reads the commands a screen carries, which MIDP shows the user but gives no getter for. */
public final class Commands {

	public static Vector of(Displayable d) {
		return d.getCommands();
	}
}
