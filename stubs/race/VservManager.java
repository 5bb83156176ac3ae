package race;

import java.util.Hashtable;

/**
 * Stand-in for the ad service's manager. It shows no ad: the start screen hands straight over to
 * the MIDlet's main app, and the end screen ends the MIDlet.
 */
public class VservManager {
	/** False until the start screen is done. */
	public static boolean startMainApp = false;

	private MotorBikeGameMIDlet midlet;

	/** The settings table names the ad zone and screens; with no ad to show it is not read. */
	public VservManager(MotorBikeGameMIDlet midlet, Hashtable configHashTable) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		midlet.constructorMainApp();
		midlet.startMainApp();
	}

	public void showAtEnd() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}
