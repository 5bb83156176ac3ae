package unnamed;

/**
 * Cells of the 11×200 track in row-major order, as tile indices of /images/bgmap_small.png (0 is
 * an empty cell). Columns 0 and 10 are the border, columns 1–9 the road; riders start at row 195
 * and finish at row 2.
 */
public final class TrackData {
	private static final int COLUMNS = 11, ROWS = 200;

	private static final int BORDER = 1, ROAD = 2, PUDDLE = 3;

	/**
	 * Rows below a puddle that are marked for the rivals too: at 20 pixels an update, a rival needs
	 * these to move the up to 30 pixels that take it out of the puddle's column.
	 */
	private static final int WARNING_ROWS = 5;

	public static int[] backgroundCells() {
		int[] cells = new int[COLUMNS * ROWS];

		for (int index = 0; index < cells.length; index++) {
			int column = index % COLUMNS;

			cells[index] = (column == 0 || column == COLUMNS - 1) ? BORDER : ROAD;
		}

		return cells;
	}

	public static int[] obstacleCells() {
		return obstacleCellsFor(1);
	}

	public static int[] roadCells() {
		return roadCellsFor(1);
	}

	/**
	 * One puddle every 16, 12 or 8 rows for levels 1–3, between rows 180 and 10; its column walks
	 * over columns 2–7, which leave a rival room to pass on either side.
	 */
	public static int[] obstacleCellsFor(int rivalCount) {
		int[] cells = new int[COLUMNS * ROWS];
		int puddle = 0;

		// Steps of 16, 12 and 8 rows for 1–3 rivals. At 1 rival the puddles lie on rows 180, 164,
		// … 20, which makes eleven puddles. The count must stay below 5, where the step stops
		// being positive.
		for (int row = 180; row >= 10; row -= 20 - 4 * rivalCount) {
			// 5 and 6 share no factor, so the puddles cycle through columns 2, 7, 6, 5, 4, 3
			// before repeating.
			int column = 2 + (puddle++ * 5) % 6;

			cells[row * COLUMNS + column] = PUDDLE;
		}

		return cells;
	}

	/**
	 * The rivals' terrain: each puddle's cell and the rows below it, where a rival must turn aside.
	 */
	public static int[] roadCellsFor(int rivalCount) {
		int[] puddles = obstacleCellsFor(rivalCount);
		int[] cells = new int[COLUMNS * ROWS];

		for (int index = 0; index < puddles.length; index++) {
			// Marks six rows: the puddle's own row and the five after it. The lowest puddle, on
			// row 180, reaches row 185, which stays inside the 200 rows.
			for (int row = 0; puddles[index] != 0 && row <= WARNING_ROWS; row++) {
				cells[index + row * COLUMNS] = PUDDLE;
			}
		}

		return cells;
	}
}
