/*
 * Runs a race up a tall tiled track, where the player rider and up to three rivals move from a
 * start line near the bottom toward a finish line near the top while the view follows the player.
 * run is the game loop and runs on its own thread. Each 40 ms tick checks collisions, advances the
 * riders after a five-second countdown, moves the view and draws the layers with a timer, a
 * progress bar, the energy value and a result box. The MIDlet drives it through setRivalCount,
 * resetRace, pauseGame, resumeGame and stopGame, which share the finished and paused flags with
 * the loop.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

public final class RaceCanvas extends GameCanvas implements Runnable {
	/**
	 * True until run starts and false while the loop runs; the loop ends when stopGame turns it
	 * true again.
	 */
	private boolean finished = true;

	/**
	 * Paused ticks still paint. Paused time is kept out of the clock because run resets
	 * lastTickMillis on each paused tick.
	 */
	private boolean paused = true;

	private LayerManager layers;

	private Player player;

	private TiledLayer backgroundLayer;

	private TiledLayer obstacleLayer;

	private TiledLayer roadLayer;

	/**
	 * A player x beyond this pins the view to the right edge of the 264-pixel track, which is 11
	 * tiles of 24.
	 */
	private int maxViewX;

	private Player[] rivals;

	/**
	 * False for the first 5000 ms after a reset; the riders' update calls run only once it is
	 * true.
	 */
	private boolean countdownDone = false;

	/**
	 * Includes the countdown, so race seconds are this value in seconds minus 5.
	 */
	private long elapsedMillis = 0;

	private int startLine = 4700;

	/**
	 * 60 pixels, two and a half tiles below the top of the 4800-pixel track; startLine 4700 lies
	 * near its bottom.
	 */
	private int finishLine = 24 * 2 + 12;

	/**
	 * 4700 minus 60, so 4640 pixels of climb.
	 */
	private int progressRange;

	private int barLength;

	private long lastTickMillis;

	/**
	 * Ranges from 1 to 3 and bounds every rivals loop; rivals past it are neither updated nor
	 * drawn.
	 */
	private int rivalCount = 1;

	private int screenWidth;

	private int screenHeight;

	private int elapsedSeconds;

	private String statusLine;

	private String titleLine;

	private String[] placeNames = { "Birinci", "Ikinci", "Ucuncu", "Doruduncu" };

	private Random random = new Random();

	private Booster[] boosters = new Booster[4];

	private int rivalSpacing;

	public RaceCanvas() {
		// Passing false keeps key events flowing to keyPressed and keyReleased.
		super(false);

		screenWidth = getWidth();
		screenHeight = getHeight();

		barLength = screenWidth - 4 * 12;

		System.out.println("width: " + getWidth());

		layers = new LayerManager();

		progressRange = startLine - finishLine;

		rivals = new Player[3];

		rivalSpacing = 2 * 24;

		// For example, a width of 240 gives 144.
		maxViewX = 264 - getWidth() / 2;

		try {
			backgroundLayer = new TrackLayer(Image.createImage(
					"/images/bgmap_small.png"), 11, 200, TrackData.backgroundCells());
			obstacleLayer = new TrackLayer(Image.createImage(
					"/images/bgmap_small.png"), 11, 200, TrackData.obstacleCells());
			roadLayer = new TrackLayer(Image.createImage(
					"/images/bgmap_small.png"), 11, 200, TrackData.roadCells());
		} catch (IOException e) {
			e.printStackTrace();
		}

		player = new Player(2 * 24, startLine, 1, 2, finishLine, 0);

		for (int i = 0; i < rivals.length; i++) {
			// With a spacing of 48 and the player at x 48, the rivals start at 96, 144 and 192.
			rivals[i] = new Player(player.getX() + rivalSpacing * (i + 1),
					startLine, 1, 2, finishLine, i + 1);
			rivals[i].setTerrain(roadLayer);
			rivals[i].setTarget(player.getPlayerSprite());
		}

		// Appended first, so it stays at index 0 and is drawn above every layer added later.
		layers.append(player.getPlayerSprite());
		layers.append(obstacleLayer);
		layers.append(backgroundLayer);

		for (int i = 0; i < boosters.length; i++) {
			boosters[i] = new Booster();
		}

		// Sets up boosters, layer order and the clock for the default single rival.
		resetRace();
	}

	protected final void keyPressed(int keyCode) {
		// getGameAction maps device keys to directions, so other keys are ignored.
		int gameAction = getGameAction(keyCode);

		if (gameAction == Canvas.UP) {
			player.startAccelerating();
		} else if (gameAction == Canvas.DOWN) {
			player.startBraking();
		} else if (gameAction == Canvas.LEFT) {
			player.moveLeft();
		} else if (gameAction == Canvas.RIGHT) {
			player.moveRight();
		}

	}

	/**
	 * Releasing up or down returns the rider to idle, and releasing left or right stops sideways
	 * motion.
	 */
	protected final void keyReleased(int keyCode) {
		int gameAction = getGameAction(keyCode);

		if (gameAction == Canvas.LEFT) {
			player.stopMoving();
		} else if (gameAction == Canvas.DOWN) {
			player.idle();
		} else if (gameAction == Canvas.UP) {
			player.idle();
		} else if (gameAction == Canvas.RIGHT) {
			player.stopMoving();
		}
	}

	public final void run() {
		lastTickMillis = System.currentTimeMillis();
		// Both flags are cleared as the loop begins, so isFinished turns false once the thread is
		// running.
		for (finished = false, paused = false; !finished;) {
			if (!paused) {
				// The non-pixel check tests the collision rectangle against any non-empty obstacle
				// cell and slows the rider on every tick it overlaps.
				if (player.getCollisionSprite().collidesWith(this.obstacleLayer,
						false)) {
					player.slowDown();
				}
				for (int i = 0; i < rivalCount; i++) {
					if (player.getCollisionSprite().collidesWith(
							rivals[i].getCollisionSprite(), false)) {
						// The rider with the smaller y slows down, then both are pushed one
						// step apart sideways.
						if (player.getY() < rivals[i].getY()) {
							player.slowDown();
						} else {
							rivals[i].slowDown();
						}

						if (player.getX() < rivals[i].getX()) {
							player.stepLeft();
							rivals[i].stepRight();
						} else {
							player.stepRight();
							rivals[i].stepLeft();
						}
					}

					rivals[i].autoMove();

					if (rivals[i].getCollisionSprite().collidesWith(
							obstacleLayer, false)) {
						rivals[i].slowDown();
					}
				}

				for (int i = 0; i < boosters.length; i++) {
					// The refill repeats on each tick of overlap, because boosters stay in place
					// until the next reset.
					if (player.getPlayerSprite().collidesWith(
							boosters[i].getSprite(), false)) {
						player.refillEnergy();

					}

					for (int rivalIndex = 0; rivalIndex < rivalCount; rivalIndex++) {
						if (!rivals[rivalIndex].getPlayerSprite()
								.collidesWith(boosters[i].getSprite(), false)) {
							continue;
						}
					}

				}

				// Only update waits for the countdown; collision checks and autoMove above run on
				// every unpaused tick.
				if (countdownDone) {
					player.update();

					for (int i = 0; i < rivalCount; i++) {
						rivals[i].update();
					}
				}

				// Time stops adding up once the player finishes, and elapsedSeconds is then taken
				// from the frozen total.
				if (!player.isFinished()) {
					elapsedMillis += System.currentTimeMillis()
							- lastTickMillis;

					lastTickMillis = System.currentTimeMillis();
				} else {
					elapsedSeconds = (int) (elapsedMillis / 1000) - 5;
				}

				// Keeps the player 200 pixels below the top of the view, clamped at the track top;
				// y 4700 gives viewY 4500.
				int viewY = player.getY() - 200;

				int viewX = player.getX() - (getWidth() / 2);

				if (viewY < 0) {
					viewY = 0;
				}

				// With a width of 240, x 100 gives -20, which clamps to 0. x 150 exceeds maxViewX
				// 144, so the view is pinned at 24 and its right edge at 264.
				if (viewX < 0) {
					viewX = 0;
				} else if (player.getX() > maxViewX) {
					viewX = (264 - getWidth());
				}

				layers.setViewWindow(viewX, viewY, getWidth(), getHeight());

				// Checked after this tick's time is added, so the riders start updating on the
				// next tick.
				if (elapsedMillis > 5000) {
					countdownDone = true;
				}
			} else {
				// Restarts the clock reference, so time spent paused is not counted after a
				// resume.
				lastTickMillis = System.currentTimeMillis();
			}

			try {
				// Gives about 25 frames per second, slower by the time each tick's work takes.
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Drawing runs even while paused, which is how the Paused label appears.
			Graphics graphics = getGraphics();

			layers.paint(graphics, 0, 0);

			int raceSeconds = (int) (elapsedMillis / 1000) - 5;

			if (raceSeconds > 0) {
				graphics.drawString(raceSeconds + " saniye", 170, 0,
						Graphics.TOP | Graphics.LEFT);
			}

			if (!countdownDone) {
				graphics.setColor(255, 0, 0);
				// Shows 4 during the first second and drops by one each second.
				graphics.drawString("====" + (4 - elapsedMillis / 1000)
						+ "====", 100, 150, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(255, 255, 0);
				graphics.fillTriangle(player.getX() + 5, screenHeight - 135,
						player.getX() + 15, screenHeight - 135,
						player.getX() + 10, screenHeight - 135 + 5);
			}

			graphics.setColor(255, 255, 255);
			// White bar 40 pixels above the bottom; the markers sit 37 pixels above the bottom,
			// inside it.
			graphics.fillRect(24, screenHeight - 2 * 20, barLength + 5,
					10);
			graphics.setColor(200, 0, 0);

			// Progress markers along the bar, one per rival
			for (int i = 0; i < rivalCount; i++) {
				// finishLine plus progressRange equals startLine, so this is (4800 − y) / 4640 ×
				// barLength. With a 192-pixel bar, y 4700 gives about 4, and y below 160 clamps to
				// 192.
				int position = (int) ((100.0F + finishLine + progressRange
						- rivals[i].getY())
						/ progressRange * barLength);
				if (position > barLength) {
					position = barLength;
				}
				graphics.fillArc(position + 24, screenHeight - 63 + 26, 5, 5, 0,
						360);
			}

			graphics.setColor(0, 200, 0);
			// Same formula as the rival markers, applied to the player and drawn in green.
			int myPosition = (int) ((100.0F + finishLine + progressRange - player
					.getY())
					/ progressRange * barLength);

			if (myPosition > barLength) {
				myPosition = barLength;
			}

			graphics.fillArc(myPosition + 24, screenHeight - 63 + 26, 5, 5, 0,
					360);

			graphics.setColor(255, 255, 0);
			graphics.drawString(player.getEnergy() + "", 2 * 24, screenHeight - 60,
					Graphics.TOP | Graphics.LEFT);

			if (paused) {
				graphics.setColor(0, 0, 0);
				graphics.drawString("Paused", screenWidth / 2 - 20,
						screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
			}

			if (player.isFinished()) {
				graphics.setColor(0, 0, 0);
				graphics.fillRect(24, 24, screenWidth - 2 * 24, 60);
				graphics.setColor(255, 255, 255);

				// Computed once per finish, so submitScore runs once per race; resetRace clears
				// both lines for the next race.
				if (titleLine == null || statusLine == null) {
					updateResultText();
				}

				graphics.drawString(this.titleLine, screenWidth / 2 - 15, 35,
						Graphics.TOP | Graphics.LEFT);
				graphics.drawString(this.statusLine, 80, 60, Graphics.TOP
						| Graphics.LEFT);
			}

			this.flushGraphics();
		}
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void pauseGame() {
		paused = true;
	}

	/** Ends the loop that run started; the next start needs a new thread. */
	public final void stopGame() {
		finished = true;
	}

	/**
	 * Called when the canvas leaves the screen; the race stays paused until resumeGame or
	 * resetRace clears the flag.
	 */
	protected final void hideNotify() {
		this.paused = true;
	}

	public final void resumeGame() {
		paused = false;
	}

	private void updateResultText() {
		// Rank counts the player plus every rival already finished, so one finished rival yields
		// the second place name.
		int rank = 0;

		if (player.isFinished()) {
			rank++;
		}

		for (int i = 0; i < rivalCount; i++) {
			if (rivals[i].isFinished()) {
				rank++;
			}
		}

		if (rank - 1 < 0) {
			statusLine = "ERROR!";
			return;
		}

		// placeNames has four entries to cover the player plus up to three rivals.
		titleLine = placeNames[rank - 1] + " Bitirdin";

		// The score is filed under the rival count. A return of -1 is shown as a new record with
		// this race's seconds, and any other value is shown as the best time.
		int currentRecord = HighScoreStore.submitScore(rivalCount, elapsedSeconds);

		if (currentRecord == -1) {
			statusLine = "Yeni Rekor: "
					+ elapsedSeconds;
		} else {
			statusLine = "En iyi zaman :" + currentRecord;
		}
	}

	public final void resetRace() {
		titleLine = statusLine = null;
		// The background is removed now and appended after the new obstacle layer, so it stays at
		// the bottom of the stack.
		layers.remove(backgroundLayer);
		paused = false;

		player.reset();
		player.update();
		layers.remove(obstacleLayer);

		try {
			// Obstacle and road cells are chosen for the rival count. roadLayer is only passed to
			// rivals as terrain and is not added to the layer manager.
			obstacleLayer = new TrackLayer(Image.createImage(
					"/images/bgmap_small.png"), 11, 200, TrackData
					.obstacleCellsFor(rivalCount));
			roadLayer = new TrackLayer(Image.createImage(
					"/images/bgmap_small.png"), 11, 200, TrackData
					.roadCellsFor(rivalCount));
		} catch (IOException e) {
			e.printStackTrace();
		}

		layers.append(obstacleLayer);
		layers.append(backgroundLayer);

		for (int i = 0; i < rivalCount; i++) {

			rivals[i].setTerrain(roadLayer);
			rivals[i].reset();
			rivals[i].update();
			
			// With 2 rivals, nextInt(2) is 0 or 1, so neither chases. With 3, each chases with a
			// one-in-three chance. A single rival keeps its previous setting.
			if(rivalCount>1){
				if (random.nextInt(rivalCount) > 1) {
					rivals[i].setChasing(true);
				} else {
					rivals[i].setChasing(false);
				}
			}
		}

		Vector boosterPoints = new Vector();

		// Place each booster on a spot no other booster already uses
		for (int i = 0; i < boosters.length; i++) {
			Point boosterPosition = boosters[i].reposition();

			layers.remove(boosters[i].getSprite());

			for (; boosterPoints.contains(boosterPosition); boosterPosition = boosters[i]
					.reposition()) {
			}

			boosterPoints.addElement(boosterPosition);

			// Index 1 places each booster under the player sprite and above the track layers.
			layers.insert(boosters[i].getSprite(), 1);
		}

		// Rivals are inserted at index 1 after the boosters, so they draw above them; rivals past
		// rivalCount are removed and not put back.
		for (int i = 0; i < rivals.length; i++) {
			layers.remove(rivals[i].getPlayerSprite());
			if (i < rivalCount) {
				layers.insert(rivals[i].getPlayerSprite(), 1);
			}
		}

		// Restarts the clock, so the five-second countdown begins again with each reset.
		countdownDone = false;
		elapsedMillis = 0;
		lastTickMillis = System.currentTimeMillis();
	}

	public final void setRivalCount(int rivalCount) {
		this.rivalCount = rivalCount;
	}
}
