/*
 * Drives the game in the emulator as a player would, one test per job: each test starts the MIDlet
 * afresh, gives commands by their labels and waits for screen titles. State that the screens do
 * not expose, such as the race canvas, the rider, the paused flag, the music players and the
 * finish lines, is read from private fields by reflection. Waits poll, so a step runs only once
 * the game has caught up, and a whole race gets its own 90-second limit. Most tests use the memory
 * record store; one uses the file store to check that a record outlives a restart.
 */
package race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static race.Emulator.await;
import static race.Emulator.command;
import static race.Emulator.current;
import static race.Emulator.display;
import static race.Emulator.field;
import static race.Emulator.key;
import static race.Emulator.start;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.device.ui.CommandUI;

import unnamed.HighScoreStore;
import unnamed.RaceCanvas;

/** One test a job of ../shared/JOBS.md, each from the MIDlet's start in the emulator. */
public class JobsTest {
	/**
	 * A new empty folder for each test, used as the home directory when the file record store must
	 * start with no records.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private MotorBikeGameMIDlet midlet;

	private void show(String title) {
		await(() -> title.equals(current().getTitle()));
	}

	/**
	 * Reads the field on each call, so a wait keeps checking the canvas the MIDlet holds at that
	 * moment rather than one captured earlier.
	 */
	private RaceCanvas race() {
		return (RaceCanvas) field(midlet, "raceCanvas");
	}

	private void showRace() {
		await(() -> current() == race());
	}

	private boolean paused() {
		return (Boolean) field(race(), "paused");
	}

	private boolean playing(String player) {
		return ((Player) field(midlet, player)).getState() == Player.STARTED;
	}

	private String text(int item) {
		return ((StringItem) ((Form) current()).get(item)).getText();
	}

	/**
	 * The game's rider type, not the media Player imported above, hence the full name.
	 */
	private unnamed.Player rider() {
		return (unnamed.Player) field(race(), "player");
	}

	/** Holds UP from the start of the race until the player crosses the finish line. */
	private String finishRace() {
		key(Canvas.UP, true);
		await(() -> rider().isFinished(), 90000);
		// The status line is awaited on its own in case it is set after the finish flag, so the
		// text returned is the finish text and not null.
		await(() -> field(race(), "statusLine") != null);
		key(Canvas.UP, false);
		return (String) field(race(), "statusLine");
	}

	@Test
	public void startShowsTheMainMenuWithItsMusicAndStore() {
		midlet = start("memory");
		assertTrue(((Form) current()).get(0) instanceof ImageItem);
		TreeSet<String> labels = new TreeSet<>();
		for (Object command : display().getCurrentUI().getCommandsUI()) {
			labels.add(((CommandUI) command).getCommand().getLabel().trim());
		}
		assertEquals(new TreeSet<>(Arrays.asList("Cikis", "Basla", "Secenekler", "Yardim",
				"Daha Fazlasi")), labels);
		assertTrue(playing("menuPlayer"));
		// On a new memory store no level has a record, so getScore fails with the store's own
		// message; after Cikis it fails with RecordStoreNotOpenException instead.
		try {
			HighScoreStore.getScore(1);
			fail();
		} catch (Exception e) {
			assertEquals("Not initalized", e.getMessage());
		}
	}

	@Test
	public void helpShowsTheInstructionsAndGoesBack() {
		midlet = start("memory");
		command("Yardim");
		show("Yardim");
		assertTrue(text(0).contains("YUKARi Hizlanma"));
		command("Geri");
		show("Motor Rallisi");
	}

	@Test
	public void optionsShowLevelsAndRecordsAndGoBackToMenuOrRace() {
		midlet = start("memory");
		command("Secenekler");
		show("Secenekler");
		ChoiceGroup levels = (ChoiceGroup) ((Form) current()).get(0);
		assertEquals("Kolay Normal Zor", levels.getString(0) + " " + levels.getString(1) + " "
				+ levels.getString(2));
		// Items 1 to 3 of the options form hold the records of levels 1 to 3.
		for (int item = 1; item <= 3; item++) {
			assertEquals("Henuz Rekor Yok", text(item));
		}
		command("Geri");
		show("Motor Rallisi");
		command("Basla");
		// Options opened from the race go back to the race, and only a second Geri reaches the
		// main menu, so options return to whichever screen opened them.
		showRace();
		command("Secenekler");
		show("Secenekler");
		command("Geri");
		showRace();
		command("Geri");
		show("Motor Rallisi");
		command("Secenekler");
		show("Secenekler");
		command("Geri");
		show("Motor Rallisi");
	}

	@Test
	public void raceCountsDownDrivesAndShowsThePlaceAtTheFinish() throws InterruptedException {
		midlet = start("memory");
		command("Basla");
		showRace();
		unnamed.Player rival = ((unnamed.Player[]) field(race(), "rivals"))[0];
		key(Canvas.UP, true);
		// With UP held for three seconds the rider is still at its starting y of 4700, so nothing
		// moves before the countdown ends; the next wait needs both the rider and the first rival
		// to leave it.
		Thread.sleep(3000);
		assertEquals(4700, rider().getY());
		await(() -> rider().getY() < 4700 && rival.getY() < 4700);
		int x = rider().getX();
		key(Canvas.RIGHT, true);
		await(() -> rider().getX() > x);
		key(Canvas.RIGHT, false);
		// The memory store starts empty, so this finish sets a new record.
		assertTrue(finishRace().startsWith("Yeni Rekor: "));
		assertTrue(((String) field(race(), "titleLine")).endsWith(" Bitirdin"));
	}

	@Test
	public void recordOfAFinishedRaceIsShownAndKeptInTheFileStore() {
		// Points user.home at the temporary folder, where the file store is expected to keep its
		// data, so the test starts with no records; finally puts the old value back even when an
		// assertion fails.
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
		try {
			midlet = start("file");
			command("Secenekler");
			show("Secenekler");
			((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(1, true);
			command("Geri");
			show("Motor Rallisi");
			command("Basla");
			showRace();
			String record = finishRace().substring("Yeni Rekor: ".length());
			command("Secenekler");
			show("Secenekler");
			assertEquals("Henuz Rekor Yok", text(1));
			assertEquals(record, text(2));
			command("Geri");
			showRace();
			command("Geri");
			show("Motor Rallisi");
			// Cikis ends the MIDlet, so starting it again on the file store must read the record
			// back from the folder.
			command("Cikis");

			midlet = start("file");
			command("Secenekler");
			show("Secenekler");
			assertEquals(record, text(2));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	public void raceMenuPausesResumesRestartsAndLeaves() {
		midlet = start("memory");
		command("Basla");
		showRace();
		assertFalse(paused());
		// Leaving the race for the menu pauses it and lets the game thread end; Basla then shows
		// the race with a game thread running again.
		command("Geri");
		show("Motor Rallisi");
		assertTrue(paused());
		Thread loop = (Thread) field(midlet, "gameThread");
		await(() -> !loop.isAlive());
		command("Basla");
		showRace();
		await(() -> ((Thread) field(midlet, "gameThread")).isAlive());
		command("Secenekler");
		show("Secenekler");
		((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(2, true);
		command("Geri");
		showRace();
		assertTrue(paused());
		command("Devam");
		assertFalse(paused());
		command("Yeniden Basla");
		assertFalse(paused());
		assertEquals(3, field(race(), "rivalCount"));
	}

	@Test
	public void musicFollowsTheScreens() {
		midlet = start("memory");
		assertTrue(playing("menuPlayer"));
		assertFalse(playing("gamePlayer"));
		command("Basla");
		showRace();
		assertTrue(playing("gamePlayer"));
		assertFalse(playing("menuPlayer"));
		// Checked right after the command and before the screen is awaited, so the music switches
		// while the command is handled.
		command("Secenekler");
		assertTrue(playing("menuPlayer"));
		assertFalse(playing("gamePlayer"));
		show("Secenekler");
		command("Geri");
		assertTrue(playing("gamePlayer"));
		showRace();
		command("Geri");
		assertTrue(playing("menuPlayer"));
		assertFalse(playing("gamePlayer"));
	}

	@Test
	public void moreHandsTheGamesAddressToThePlatform() {
		List<String> messages = new Vector<>();
		// Collects the emulator's messages; Daha Fazlasi hands the game's address to the platform,
		// and a message ending in it is awaited.
		Message.addListener((level, title, text, thrown) -> messages.add(text));
		midlet = start("memory");
		command("Daha Fazlasi");
		await(() -> messages.stream().anyMatch(text -> text.endsWith("http://games.example")));
	}

	@Test
	public void exitClosesTheStoreAndEndsTheMidlet() {
		midlet = start("memory");
		command("Cikis");
		// After Cikis the bridge holds another MIDlet, and the score store is closed.
		assertNotEquals(midlet, MIDletBridge.getCurrentMIDlet());
		try {
			HighScoreStore.getScore(1);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof RecordStoreNotOpenException);
		}
	}

	@Test
	public void hostPauseStopsTheMusicResumeKeepsTheRaceAndAHiddenRacePauses() throws Exception {
		midlet = start("memory");
		// With startMainApp false, as before the start screen is done, pausing leaves the menu
		// music playing; once it is true, pausing stops both players and startApp brings the menu
		// music back.
		VservManager.startMainApp = false;
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(playing("menuPlayer"));
		VservManager.startMainApp = true;
		MIDletBridge.getMIDletAccess().pauseApp();
		assertFalse(playing("menuPlayer"));
		assertFalse(playing("gamePlayer"));
		MIDletBridge.getMIDletAccess().startApp();
		assertTrue(playing("menuPlayer"));

		command("Basla");
		showRace();
		assertFalse(paused());
		RaceCanvas race = race();
		// Pausing and resuming during a race keeps the same canvas on screen with its music, while
		// showing any other displayable over the race makes it pause.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertSame(race, race());
		assertSame(race, current());
		assertTrue(playing("gamePlayer"));
		display().setCurrent(new Form("Arama"));
		await(this::paused);
	}
}
