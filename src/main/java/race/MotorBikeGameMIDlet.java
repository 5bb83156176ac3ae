/*
 * Runs a motorbike race game as a MIDlet that switches between a menu form, an options form, a
 * help form and the race canvas in response to soft-key commands. Until VservManager.startMainApp
 * is set, startApp only hands a configuration table to VservManager. Once it is set, startMainApp
 * builds the screens, the commands and two looping MIDI players. commandAction routes every
 * command, pausing the race first when the command comes from the canvas, and switches the music
 * between the two players through playGameMusic and playMenuMusic. The high-score store is opened
 * in startMainApp and closed in destroyApp.
 */
package race;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.HighScoreStore;
import unnamed.OptionsForm;
import unnamed.RaceCanvas;

public class MotorBikeGameMIDlet extends MIDlet implements CommandListener {
	private Display display;
	private OptionsForm optionsForm;
	private Form mainForm;
	private RaceCanvas raceCanvas;
	private Command startCommand;
	private Command optionsCommand;
	private Command exitCommand;
	private Command backCommand;
	private Command restartCommand;
	private Command resumeCommand;
	private Command helpCommand;
	private Command moreCommand;
	/**
	 * Holds the latest thread running raceCanvas; the start command replaces it whenever the race
	 * loop has finished.
	 */
	private Thread gameThread;
	private Form helpForm;
	private Player menuPlayer;
	private Player gamePlayer;

	/**
	 * Rebuilt before each handoff to VservManager: in startApp with the start template and again
	 * on exit with the end template.
	 */
	static Hashtable configHashTable;
	/**
	 * Static guard, so a repeated startApp before VservManager.startMainApp is set does not build
	 * and hand off a second table.
	 */
	static boolean isStartInstanceRunning = false;

	/**
	 * Closes the store that startMainApp opened; the unconditional flag is ignored.
	 */
	protected void destroyApp(boolean unconditional) {
		HighScoreStore.closeStore();
	}

	/**
	 * Before the main app is built there are no players to stop, so the call returns early.
	 */
	protected void pauseApp() {
		if (!VservManager.startMainApp)
			return;
		pauseMainApp();
	}

	/**
	 * Stops both players; a later startApp restarts only the one that fits the screen being shown.
	 */
	protected void pauseMainApp() {
		try {
			gamePlayer.stop();
			menuPlayer.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	protected void startApp() {
		if (VservManager.startMainApp) {
			// Once the main app is built, a resume only restarts the music that pauseApp stopped.
			if (display == null)
				startMainApp();
			else if (display.getCurrent() == raceCanvas)
				playGameMusic();
			else
				playMenuMusic();
			return;
		}

		if (isStartInstanceRunning)
			return;
		else
			isStartInstanceRunning = true;

		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("staticAdTemplate", "staticAd_start.txt");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens",
				"352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds", "true");
		new VservManager(this, configHashTable).showAtStart();
	}

	protected void startMainApp() {
		// Opened before any screen exists, so the options form can read best times and the race
		// can submit results.
		HighScoreStore.openStore();

		// Creates both players before any command can reach playGameMusic or playMenuMusic, which
		// call both of them.
		initSounds();

		helpForm = new Form("Yardim");

		helpForm.append("Oynama:\n\nOynamak icin yon tuslarini kullanin\n\n"
				+ "    YUKARi Hizlanma\n" + "    ASAGI Yavaslama\n"
				+ "    SAG/SOL Direksiyon\n\n\n" + "Ip Uclari\n\n"
				+ "    1 Yavaslamamak icin su birikintilerinden kacin\n"
				+ "    2 Yukari tusuna surekli basarsaniz\n"
				+ "      en yuksek hiza ulasabilirsiniz\n\n"
				+ "    3 Rakibiniz ile carpisirsaniz" + " ikinizin de hizi alalir.\n\n"
				+ "    4 Normal seviye ve uzerinde " + "\n rakibiniz hizlanmaniza engel "
				+ "olacaktir,\n" + "\nCopyright (c) 2011 NORDVALE");

		display = Display.getDisplay(this);

		raceCanvas = new RaceCanvas();
		optionsForm = new OptionsForm();
		mainForm = new Form("Motor Rallisi");
		try {
			// A missing image only prints a trace, and the main form is still shown without it.
			mainForm.append(Image.createImage("/images/main_resized.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// EXIT and BACK types let the device put these on its usual keys, and the others are
		// listed as screen items.
		exitCommand = new Command("Cikis ", Command.EXIT, 0);
		optionsCommand = new Command("Secenekler", Command.ITEM, 1);
		backCommand = new Command("Geri", Command.BACK, 0);
		restartCommand = new Command("Yeniden Basla", Command.ITEM, 1);
		startCommand = new Command("Basla", Command.ITEM, 1);
		Command pauseCommand = new Command("Durdur", Command.ITEM, 1);
		resumeCommand = new Command("Devam", Command.ITEM, 1);
		helpCommand = new Command("Yardim", Command.ITEM, 1);
		moreCommand = new Command("Daha Fazlasi", Command.ITEM, 1);

		// This thread is never started. The start command starts a new thread only while
		// isFinished is true, which holds until run begins and again once the race is left.
		gameThread = new Thread(raceCanvas);

		// One listener serves all four screens, so commandAction tells the sources apart by
		// comparing the command and displayable references.
		mainForm.setCommandListener(this);
		raceCanvas.setCommandListener(this);
		optionsForm.setCommandListener(this);
		helpForm.setCommandListener(this);

		mainForm.addCommand(exitCommand);
		mainForm.addCommand(startCommand);
		mainForm.addCommand(optionsCommand);
		mainForm.addCommand(helpCommand);
		mainForm.addCommand(moreCommand);

		optionsForm.addCommand(backCommand);

		helpForm.addCommand(backCommand);

		// Start is offered only on the main form, so a new race thread can only be launched from
		// there.
		raceCanvas.addCommand(backCommand);
		raceCanvas.addCommand(resumeCommand);
		raceCanvas.addCommand(restartCommand);
		raceCanvas.addCommand(optionsCommand);

		display.setCurrent(mainForm);
	}

	/**
	 * Both players loop forever (loop count -1) and are prefetched so later starts are quicker.
	 * Only the menu player starts here, because the main form is shown first.
	 */
	private void initSounds() {
		InputStream menuSoundStream = this.getClass().getResourceAsStream(
				"/sounds/menuSound.mid");
		try {
			menuPlayer = Manager.createPlayer(menuSoundStream, "audio/midi");
			menuPlayer.prefetch();
			menuPlayer.setLoopCount(-1);
			menuPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}

		InputStream gameSoundStream = this.getClass().getResourceAsStream(
				"/sounds/gameSound.mid");
		try {
			gamePlayer = Manager.createPlayer(gameSoundStream, "audio/midi");
			gamePlayer.prefetch();
			gamePlayer.setLoopCount(-1);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		// Only resume and restart unpause the race again, so options, help and back all leave it
		// stopped.
		if (displayable == raceCanvas) {
			raceCanvas.pauseGame();
		}

		if (command == optionsCommand) {
			playMenuMusic();
			// Reloads the best times before showing them, so results saved since the last visit
			// appear.
			optionsForm.refreshRecords();

			display.setCurrent(optionsForm);
		} else if (command == startCommand) {
			playGameMusic();
			// The difficulty index 0 to 2 becomes 1 to 3 rivals and must be set before resetRace,
			// which builds the track layers and places rivals for that count.
			raceCanvas.setRivalCount(optionsForm.getDifficulty());
			raceCanvas.resetRace();

			// Leaving the race for the menu ends its loop, so each start runs a new thread.
			if (raceCanvas.isFinished()) {
				gameThread = new Thread(raceCanvas);
				gameThread.start();
			}
			display.setCurrent(raceCanvas);
		} else if (command == restartCommand) {
			try {
				gamePlayer.setMediaTime(-1);
			} catch (MediaException e) {
				e.printStackTrace();
			}
			playGameMusic();
			raceCanvas.setRivalCount(optionsForm.getDifficulty());
			raceCanvas.resetRace();
			// resetRace already clears the paused flag, and resumeGame sets it again after the
			// reset.
			raceCanvas.resumeGame();
			try {
				gamePlayer.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		} else if (command == backCommand) {
			// From the options opened during a running race, go back to the race
			if (raceCanvas.isFinished() || displayable != optionsForm) {
				// Back from the race screen itself also lands here and ends the race loop.
				raceCanvas.stopGame();
				playMenuMusic();
				display.setCurrent(mainForm);
			} else {
				// Returns to a race that is still paused, because the canvas paused on the command
				// that opened the options; Resume continues it. Options opened from the main form
				// come back to the main form, since no race loop is running then.
				playGameMusic();
				display.setCurrent(raceCanvas);
			}
		} else if (command == exitCommand) {
			// Same settings as in startApp except the template, which names the end resource.
			configHashTable = new Hashtable();
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "YOUR_ZONE_ID");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("staticAdTemplate", "staticAd_end.txt");
			configHashTable.put("showAds", "true");

			// This branch does not call notifyDestroyed itself; exiting is left to showAtEnd.
			new VservManager(this, configHashTable).showAtEnd();
		} else if (command == resumeCommand) {
			playGameMusic();
			raceCanvas.resumeGame();
		} else if (command == helpCommand) {
			playMenuMusic();
			display.setCurrent(helpForm);
		} else if (command == moreCommand) {
			try {
				// Asks the device to open a fixed web address; if the device cannot handle it, the
				// exception only prints a trace.
				platformRequest("http://games.example");
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the menu loop before starting the game loop, so the two MIDI tracks do not play at
	 * once.
	 */
	private void playGameMusic() {
		try {
			menuPlayer.stop();
			gamePlayer.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reverse of playGameMusic: the game loop stops before the menu loop resumes.
	 */
	private void playMenuMusic() {
		try {
			gamePlayer.stop();
			menuPlayer.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void constructorMainApp() {
	}

}
