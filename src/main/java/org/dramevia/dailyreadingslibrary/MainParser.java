package org.dramevia.dailyreadingslibrary;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches one XML feed per call and reads one value from each element named parentTag. The
 * outcome is kept in Main's parse-error flag, which callers check before using the result.
 */
class MainParser {

	/**
	 * One entry per parentTag element whose xml:lang is missing or equals lang, ignoring case:
	 * the text of its first descendant named childTag, or null when it has none. A fetch or parse
	 * failure returns null.
	 */
	String[] xmlParsing(String url, String parentTag, String childTag, String lang) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations where the parser supports it; Android's own factory refuses
		// the feature, and the feed is parsed all the same.
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			System.out.println("MainParser: " + e);
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new URL(url).openStream()));
			NodeList parents = doc.getElementsByTagName(parentTag);
			ArrayList<String> values = new ArrayList<String>();
			for (int i = 0; i < parents.getLength(); i++) {
				Element parent = (Element) parents.item(i);
				String inLang = parent.getAttribute("xml:lang");
				if (inLang.isEmpty() || inLang.equalsIgnoreCase(lang)) {
					NodeList children = parent.getElementsByTagName(childTag);
					values.add(children.getLength() > 0 ? children.item(0).getTextContent() : null);
				}
			}
			Main.setErrorParsing(false);
			return values.toArray(new String[values.size()]);
		} catch (Exception e) {
			System.out.println("MainParser Exception for " + url + " = " + e);
			Main.setErrorParsing(true);
			return null;
		}
	}
}
