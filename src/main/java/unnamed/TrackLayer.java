/*
 * Builds an 11-column, 200-row grid of 24-pixel tiles from one image and fills it row by row from
 * a flat array of tile indexes.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class TrackLayer extends TiledLayer {
	public TrackLayer(Image image, int columns, int rows, int[] cells) {
		super(11, 200, image, 24, 24);

		fillCells(cells);
	}

	private void fillCells(int[] cells) {
		int columns = getColumns(), rows = getRows();

		// Row-major order: index 13 gives column 2, row 1. The array needs at least 2200 entries.
		for (int index = 0; index < columns * rows; index++) {
			int column = index % columns;
			int row = (index - column) / columns;

			setCell(column, row, cells[index]);
		}
	}
}
