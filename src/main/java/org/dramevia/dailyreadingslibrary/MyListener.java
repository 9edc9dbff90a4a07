package org.dramevia.dailyreadingslibrary;

/**
 * Implemented by the activity that shows the year dialog (Dialogs case 0); it receives the chosen
 * year as a string.
 */
public interface MyListener {
	void onDialogComplete(String year);
}
