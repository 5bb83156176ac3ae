/*
 * Shows a three-level difficulty choice and one best-time line per level, reloaded from
 * HighScoreStore whenever refreshRecords is called.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class OptionsForm extends Form {
	private ChoiceGroup difficultyChoice;
	private StringItem recordItems[];
	private String levelNames[] = { "Kolay", "Normal", "Zor" };

	public OptionsForm() {
		super("Secenekler");

		difficultyChoice = new ChoiceGroup("Zorluk Seviyesi",
				Choice.EXCLUSIVE);
		difficultyChoice.append(this.levelNames[0], null);
		difficultyChoice.append(this.levelNames[1], null);
		difficultyChoice.append(this.levelNames[2], null);

		this.append(difficultyChoice);

		recordItems = new StringItem[levelNames.length];

		for (int i = 0; i < levelNames.length; i++) {
			recordItems[i] = new StringItem(levelNames[i] + ":", null);
			this.append(recordItems[i]);
		}
	}

	/**
	 * EXCLUSIVE keeps one entry selected, so this returns 1, 2 or 3, which the MIDlet passes to
	 * the race as its rival count.
	 */
	public final int getDifficulty() {
		return difficultyChoice.getSelectedIndex() + 1;
	}

	public final void refreshRecords() {
		for (int i = 0; i < levelNames.length; i++) {
			String record;

			try {
				// Level keys 1 to 3 match the rival count that RaceCanvas submits scores under;
				// any exception from the lookup shows the no-record text instead.
				record = HighScoreStore.getScore(i + 1) + "";
			} catch (Exception e) {
				record = "Henuz Rekor Yok";
			}

			recordItems[i].setText(record);
		}
	}
}
