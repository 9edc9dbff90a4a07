package org.dramevia.dailyreadingslibrary;

/**
 * Tidies feed text: trims it and folds each run of white space, line breaks included, into one
 * space.
 */
class TextCleaner {

	String cleanString(String text) {
		return text.trim().replaceAll("\\s+", " ");
	}
}
