/*
 * Checks the rules that the game's jobs rest on: the high-score store, a rider's energy, walls and
 * finish, a rival turning off marked cells, the place at the finish, the rival layers and the
 * track tables. Each test starts the MIDlet in the emulator so that record stores, images and
 * canvases work as in the game, then builds its own objects and drives them by direct update calls
 * rather than the game thread. Private state is read through the emulator helper's reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static race.Emulator.field;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.LayerManager;

import org.junit.Before;
import org.junit.Test;

import race.Emulator;

/** The rules that the jobs rest on, in the emulator that the game runs in. */
public class RulesTest {
	/**
	 * The memory store is open but empty after each start, so every test begins with no records.
	 */
	@Before
	public void startGame() {
		Emulator.start("memory");
	}

	private static void update(Player player, int times) {
		for (int i = 0; i < times; i++) {
			player.update();
		}
	}

	@Test
	public void highScoreStoreKeepsTheLowestTimeOfEachLevel() {
		OptionsForm options = new OptionsForm();
		options.refreshRecords();
		for (int level = 1; level <= 3; level++) {
			assertEquals("Henuz Rekor Yok", ((StringItem) options.get(level)).getText());
			try {
				HighScoreStore.getScore(level);
				fail();
			} catch (Exception e) {
				assertEquals("Not initalized", e.getMessage());
			}
		}
		// submitScore gives -1 for a new best time of the level and otherwise the best already
		// kept: 50 comes first, a repeated 50 and a worse 70 both return 50, and 40 beats it.
		assertEquals(-1, HighScoreStore.submitScore(2, 50));
		assertEquals(50, HighScoreStore.submitScore(2, 50));
		assertEquals(50, HighScoreStore.submitScore(2, 70));
		assertEquals(-1, HighScoreStore.submitScore(2, 40));
		options.refreshRecords();
		assertEquals("Henuz Rekor Yok", ((StringItem) options.get(1)).getText());
		assertEquals("40", ((StringItem) options.get(2)).getText());
	}

	@Test
	public void energyRisesWhileAcceleratingAndFallsWhileBrakingWithinItsRange() {
		// Accelerating, five updates add nothing and the sixth adds the first point; 200 more stop
		// at the maximum of 20.
		Player player = new Player(96, 4700, 1, 2, 0, 0);
		player.startAccelerating();
		update(player, 5);
		assertEquals(0, player.getEnergy());
		update(player, 1);
		assertEquals(1, player.getEnergy());
		update(player, 200);
		assertEquals(20, player.getEnergy());

		player.startBraking();
		update(player, 3);
		assertEquals(20, player.getEnergy());
		// Braking, the fourth update takes 2, so 24 further updates take 12 more: 18 − 12 = 6.
		update(player, 1);
		assertEquals(18, player.getEnergy());
		update(player, 4 * 6);
		assertEquals(6, player.getEnergy());
		// At 6, slowDown takes nothing; after a refill it takes 5 to give 15, 16 braking updates
		// take 8 to reach 7, slowDown takes 5 more to 2, and the last 8 updates would take 4 but
		// stop at 0.
		player.slowDown();
		assertEquals(6, player.getEnergy());
		player.refillEnergy();
		player.slowDown();
		assertEquals(15, player.getEnergy());
		update(player, 4 * 4);
		assertEquals(7, player.getEnergy());
		player.slowDown();
		assertEquals(2, player.getEnergy());
		update(player, 4 * 2);
		assertEquals(0, player.getEnergy());
	}

	@Test
	public void wallsCostEnergyAndTheFinishStopsTheRider() {
		Player player = new Player(24, 120, 1, 2, 60, 0);
		player.refillEnergy();
		player.moveLeft();
		// Moving left from x 24 against the border, two updates leave x at 24 and bring energy
		// down to 18 after the refill.
		update(player, 2);
		assertEquals(24, player.getX());
		assertEquals(18, player.getEnergy());
		assertFalse(player.isFinished());

		player.stopMoving();
		update(player, 2);
		assertFalse(player.isFinished());
		// With no sideways move the rider reaches the finish on the third update; after that,
		// accelerating for 12 more updates changes neither its finished state nor its energy.
		update(player, 1);
		assertTrue(player.isFinished());
		player.startAccelerating();
		update(player, 12);
		assertTrue(player.isFinished());
		assertEquals(18, player.getEnergy());
	}

	@Test
	public void rivalTurnsAsideOnAMarkedCellAndKeepsItsSide() throws Exception {
		// Marks column 4 from row 95 to row 110 with tile 3, as the rivals' marks in TrackData do,
		// and places the rival at x 96, y 105 × 24, inside that strip.
		int[] cells = new int[11 * 200];
		for (int row = 95; row <= 110; row++) {
			cells[row * 11 + 4] = 3;
		}
		Player rival = new Player(96, 105 * 24, 1, 2, 60, 1);
		rival.setTerrain(new TrackLayer(Image.createImage("/images/bgmap_small.png"), 11, 200,
				cells));
		rival.refillEnergy();
		// One autoMove and update must move the rival off x 96; the sign of the move records the
		// side it chose.
		rival.autoMove();
		rival.update();
		int side = Integer.signum(rival.getX() - 96);
		assertNotEquals(0, side);
		// For eight more steps the rival may hold still or keep going that way, but never turns
		// back toward the puddle.
		for (int step = 0; step < 8; step++) {
			int x = rival.getX();
			rival.autoMove();
			rival.update();
			assertTrue(Integer.signum(rival.getX() - x) != -side);
		}
		int x = rival.getX();
		// It then stands clear of the column, at or left of 91 or at or right of 120, and one more
		// step leaves x unchanged, so off marked cells it moves no further sideways.
		assertTrue(x <= 96 - 5 || x >= 120);
		rival.autoMove();
		rival.update();
		assertEquals(x, rival.getX());
	}

	@Test
	public void placeCountsThePlayerAndEveryRivalAlreadyFinished() throws Exception {
		RaceCanvas race = new RaceCanvas();
		// The player and rivals 0 and 2 are driven to the finish and rival 1 is not; with the
		// player counted, three finished riders give third place, Ucuncu.
		race.setRivalCount(3);
		race.resetRace();
		Player[] rivals = (Player[]) field(race, "rivals");
		Player[] finished = { (Player) field(race, "player"), rivals[0], rivals[2] };
		for (Player rider : finished) {
			rider.refillEnergy();
			update(rider, 240);
		}
		// updateResultText is private, so it is called by reflection.
		Method updateResultText = RaceCanvas.class.getDeclaredMethod("updateResultText");
		updateResultText.setAccessible(true);
		updateResultText.invoke(race);
		assertEquals("Ucuncu Bitirdin", field(race, "titleLine"));
	}

	@Test
	public void resetRaceShowsOnlyTheChosenNumberOfRivals() {
		RaceCanvas race = new RaceCanvas();
		Player[] rivals = (Player[]) field(race, "rivals");
		LayerManager layers = (LayerManager) field(race, "layers");
		// Counts 3 then 1, so the second reset must also take away the two rivals that the first
		// one showed.
		for (int rivalCount = 3; rivalCount >= 1; rivalCount -= 2) {
			race.setRivalCount(rivalCount);
			race.resetRace();
			// One layer for each rival shown, on top of seven other layers.
			assertEquals(1 + 4 + rivalCount + 2, layers.getSize());
			for (int i = 0; i < 3; i++) {
				boolean shown = false;
				for (int layer = 0; layer < layers.getSize(); layer++) {
					shown |= layers.getLayerAt(layer) == rivals[i].getPlayerSprite();
				}
				assertEquals(i < rivalCount, shown);
			}
		}
	}

	@Test
	public void trackPuddlesLieOnTheRoadAndAreMarkedForTheRivals() {
		int[] background = TrackData.backgroundCells();
		assertEquals(11 * 200, background.length);
		for (int index = 0; index < background.length; index++) {
			boolean border = index % 11 == 0 || index % 11 == 10;
			// Border cells share the tile of cell 0, itself a border cell, road cells use another,
			// and no cell is empty.
			assertEquals(border, background[index] == background[0]);
			assertNotEquals(0, background[index]);
		}
		assertArrayEquals(TrackData.obstacleCellsFor(1), TrackData.obstacleCells());
		assertArrayEquals(TrackData.roadCellsFor(1), TrackData.roadCells());

		int fewer = 0;
		for (int level = 1; level <= 3; level++) {
			int[] puddles = TrackData.obstacleCellsFor(level);
			int[] marks = TrackData.roadCellsFor(level);
			assertEquals(11 * 200, puddles.length);
			assertEquals(11 * 200, marks.length);
			int count = 0;
			for (int index = 0; index < puddles.length; index++) {
				if (puddles[index] != 0) {
					count++;
					assertTrue(index % 11 >= 1 && index % 11 <= 9);
					// Puddles lie on the road columns 1–9 and strictly between the finish row 2
					// and the start row 195.
					assertTrue(index / 11 > 2 && index / 11 < 195);
					assertNotEquals(0, marks[index]);
					// index + 11 is the next row down, which a rider heading for row 2 meets
					// first, so rivals see the mark before the puddle itself.
					assertNotEquals(0, marks[index + 11]);
				}
			}
			// Puddles must grow in number with the level: steps of 16, 12 and 8 rows from row 180
			// to row 10 give 11, 15 and 22.
			assertTrue(count > fewer);
			fewer = count;
		}
	}

	@Test
	public void boosterSpotsAreTheSameWhenTheirPositionsAre() {
		Vector spots = new Vector();
		spots.addElement(new Point(48, 240));
		assertTrue(spots.contains(new Point(48, 240)));
		// contains compares by equals, so a new Point at the same place is found, and equal points
		// also share a hash code; swapped coordinates do not match.
		assertEquals(new Point(48, 240).hashCode(), new Point(48, 240).hashCode());
		assertFalse(spots.contains(new Point(240, 48)));
	}
}
