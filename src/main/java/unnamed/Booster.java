/*
 * Holds one booster sprite and moves it to a random tile-aligned spot on the track each time
 * reposition is called, returning the chosen coordinates.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Booster {
	private Sprite sprite;

	private int x;

	private int y;

	private Random random = new Random();

	public Booster() {
		try {
			sprite = new Sprite(Image.createImage("/images/booster.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final Point reposition() {
		// Column 2 to 9 and row 10 to 189 of 24-pixel tiles give x from 48 to 216 and y from 240
		// to 4536.
		x = (random.nextInt(8) + 2) * 24;
		y = (random.nextInt(180) + 10) * 24;

		sprite.setPosition(x, y);

		return new Point(x, y);
	}

	public final Sprite getSprite() {
		return sprite;
	}
}
