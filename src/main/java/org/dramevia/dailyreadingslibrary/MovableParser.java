package org.dramevia.dailyreadingslibrary;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the annual movable feasts feed: each feast element holds a name and an English "Month day"
 * date, and the Apostles' Fast also its length in days.
 */
class MovableParser {

	private ArrayList<String> feastNames = new ArrayList<String>();
	private ArrayList<String> feastDates = new ArrayList<String>();
	private String apostleFastDays;

	/**
	 * Like MainParser, records the outcome in Main's parse-error flag, which Paschalion checks.
	 */
	void xmlParsing(String url, String lang, Context context) throws XmlPullParserException, IOException {
		Main.setErrorParsing(true);
		try (InputStream in = new URL(url).openStream()) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) continue;
				if (parser.getName().equals("name")) {
					feastNames.add(parser.nextText().trim());
				} else if (parser.getName().equals("date")) {
					feastDates.add(parser.nextText().trim());
				} else if (parser.getName().equals("days")) {
					apostleFastDays = parser.nextText().trim();
				}
			}
		}
		Main.setErrorParsing(false);
	}

	ArrayList<String> getFeastNames() {
		return feastNames;
	}

	ArrayList<String> getFeastDates() {
		return feastDates;
	}

	String getApostleFastDays() {
		return apostleFastDays;
	}
}
