package org.dramevia.dailyreadingslibrary;

/**
 * LangListener is a hooked interface that creates the onLanguageSelection
 * method to be used by the library.
 */

public interface LangListener {
	/**
	 * Called with the string of the language that was selected.
	 */
	void onLanguageSelection(String nativeLanguage);
}
