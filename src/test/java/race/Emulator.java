package race;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Test helper: the game's MIDlet in MicroEmulator without a window, used as a user would. */
public final class Emulator {
	/** Starts the emulator on the MIDlet, as its first start, and waits for the main menu. */
	public static MotorBikeGameMIDlet start(String rms) {
		// These statics outlive the last test's MIDlet in the same JVM, so both are reset for this
		// start to run as a first one.
		VservManager.startMainApp = false;
		MotorBikeGameMIDlet.isStartInstanceRunning = false;
		Headless.main(new String[] { "--rms", rms, "--usesystemclassloader", "--device",
				"phone240x320/device.xml", "race.MotorBikeGameMIDlet" });
		// The display may have no screen yet, so null is checked before the title.
		await(() -> current() != null && "Motor Rallisi".equals(current().getTitle()));
		return (MotorBikeGameMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Gives the command with this label on the current screen. */
	public static void command(String label) {
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			// Labels are trimmed before comparing, so padded labels still match.
			if (command.getLabel().trim().equals(label)) {
				display().commandAction(command, current());
				return;
			}
		}
		fail("no command " + label + " on " + current().getTitle());
	}

	public static void key(int gameAction, boolean pressed) {
		// The key code comes from the device's mapping of the game action, so the current screen
		// must be a Canvas.
		int keyCode = ((Canvas) current()).getKeyCode(gameAction);
		if (pressed) {
			display().keyPressed(keyCode);
		} else {
			display().keyReleased(keyCode);
		}
	}

	public static void await(BooleanSupplier condition) {
		await(condition, 5000);
	}

	public static void await(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is tested at least once, even when millis is 0, and then every 20 ms.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Reads a private field, for state that the game shows only on screen. */
	public static Object field(Object owner, String name) {
		try {
			// getDeclaredField sees only the fields declared in the object's own runtime class,
			// not inherited ones.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
