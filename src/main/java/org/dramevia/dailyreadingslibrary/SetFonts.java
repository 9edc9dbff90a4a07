/*
 * Reads the user's font face and size preferences once, at construction, and hands out Typefaces
 * for regular, section-header, bold and italic text. The face preference affects only regular
 * text. For language codes EL and AR, each Typeface getter instead loads a bundled FreeSans asset
 * and ignores the preference.
 */
package org.dramevia.dailyreadingslibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

public class SetFonts {

	private String fontChoice;
	private Float fontSize;
	
	public SetFonts (Context context) {
		// get the font preferences from the shared preferences
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		fontChoice = sharedPrefs.getString("fontFacePref", "Sans Serif");
		// The size is kept as a string preference and parsed here, so a non-numeric stored value
		// throws NumberFormatException; a missing one becomes 17.
		fontSize = Float.parseFloat(sharedPrefs.getString("fontSizePref", "17"));
	}
	
	public Float setFontSize () {
		return fontSize;
	}
	
	public Typeface setRegular(String lang, Context context) {
		// Any face value other than "Serif" or "Monospace", including the default "Sans Serif",
		// keeps the system default Typeface.
		Typeface regularSerif = Typeface.DEFAULT;
		//check for the font choice stored in prefs
		if (fontChoice.equalsIgnoreCase("Serif"))
			regularSerif = Typeface.SERIF;
		else if (fontChoice.equalsIgnoreCase("Monospace"))
			regularSerif = Typeface.MONOSPACE;
		
		// Each call loads the asset anew with createFromAsset; nothing is cached between calls.
		if (lang.equalsIgnoreCase("EL") || lang.equalsIgnoreCase("AR"))
			regularSerif = Typeface.createFromAsset(context.getAssets(), "fonts/FreeSans.otf");		
		return regularSerif;
	}
	
	public Typeface setSectionHeader(String lang, Context context) {
		Typeface sectionHeaderSerif = Typeface.DEFAULT_BOLD;
		if (lang.equalsIgnoreCase("EL") || lang.equalsIgnoreCase("AR"))
			sectionHeaderSerif = Typeface.createFromAsset(context.getAssets(), "fonts/FreeSansBold.ttf");		
		return sectionHeaderSerif;
	}
	
	public Typeface setBold(String lang, Context context) {
		Typeface boldtitleSerif = Typeface.DEFAULT_BOLD;
		//for Greek or Arabic, use the bundled FreeSansBold font
		if (lang.equalsIgnoreCase("EL") || lang.equalsIgnoreCase("AR"))
			boldtitleSerif = Typeface.createFromAsset(context.getAssets(), "fonts/FreeSansBold.ttf");		
		return boldtitleSerif;
	}
	
	public Typeface setItalic(String lang, Context context) {
		Typeface italictitleSerif = Typeface.defaultFromStyle(Typeface.ITALIC);
		//for Greek or Arabic, use the bundled FreeSansBold font
		if (lang.equalsIgnoreCase("EL") || lang.equalsIgnoreCase("AR"))
			italictitleSerif = Typeface.createFromAsset(context.getAssets(), "fonts/FreeSansBold.ttf");		
		return italictitleSerif;
	}

}
