package org.dramevia.dailyreadingslibrary;

import android.app.Application;

import java.util.Locale;

public class DailyReadingsLibApp extends Application {
	/**
	 * True when the package name contains "full" in any case, e.g. org.dramevia.dailyreadingsfull.
	 */
	public boolean isFullVersion(){
		String pname = getPackageName().toLowerCase(Locale.getDefault());
		if(pname.contains("full")){
			return true;
		}
		return false;
	}
}
