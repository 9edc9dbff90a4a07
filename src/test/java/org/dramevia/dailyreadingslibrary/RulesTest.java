/*
 * Checks the rules the screens rest on, each against the feed server from AppTest: MainAdapter's
 * fasting, reading and hourly results; Main's mapping from list positions to its per-section
 * arrays; row recycling in CustomListAdapter; share texts and date translation in SharedMethods
 * and SetDate; and both feed parsers, with their effect on Main's parse-error flag. Feed URLs come
 * from SetURL or from HOST, so every test reads the fixed December 2026 and Paschalion data that
 * the server returns.
 */
package org.dramevia.dailyreadingslibrary;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.dramevia.dailyreadingslib.R;
import org.junit.Test;
import stubs.Launcher;

/** The rules the screens rest on: parsers, fasting labels, tones, offsets, dates and share texts. */
public class RulesTest extends AppTest {

  /**
   * Base address for the feeds built by hand here, the reading page and the missing page.
   */
  static final String HOST = "http://content.example/";

  @Test
  public void fastingLabelsGiveTitleDescriptionAndIcon() {
    // December 2026, Sunday 20 to Saturday 26; the 21st has no fasting element at all.
    Object[][] week = {
      {20, "Fast Free", R.string.fast_none_en, 0}, {21, "Fast Free", R.string.fast_none_en, 0},
      {22, "Fast Day", R.string.fast_fish_detail_en, 2}, {23, "Strict Fast", R.string.fast_strict_en, 1},
      {24, "Fast Day", R.string.fast_wine_detail_en, 4}, {26, "Fast Day", R.string.fast_dairy_detail_en, 3}};
    for (Object[] day : week) {
      // A new adapter for each day keeps one day's results apart from the next.
      MainAdapter fasting = new MainAdapter();
      // Unlike onComplete, SetURL takes the month counted from one, so 12 is December.
      fasting.fasting_method(app, new SetURL(12, (Integer) day[0], 2026, "en").feedURL, "en");
      assertEquals(Arrays.asList(day[1]), fasting.getFasting());
      assertEquals(app.getString((Integer) day[2]), fasting.getFastingSubTitle());
      assertEquals(day[3], fasting.getFastingImage());
    }
    MainAdapter greek = new MainAdapter();
    greek.fasting_method(app, new SetURL(12, 23, 2026, "el").feedURL, "el");
    // The same strict day in Greek gives the Greek title.
    assertEquals(Arrays.asList("Αυστηρή νηστεία"), greek.getFasting());
  }

  @Test
  public void prokeimenonNamesTheToneInTheContentLanguage() {
    MainAdapter en = new MainAdapter();
    en.reading_method(app, HOST + "reading.asp?id=1", "en", "langchange");
    // The prokeimenon joins its heading and its verses with the platform line separator, so the
    // expected text uses the same separator.
    assertEquals("Prokeimenon. Fourth Tone. Daniel 3. " + System.getProperty("line.separator")
        + "Blessed are You, O Lord God of our fathers." + System.getProperty("line.separator")
        + "For You are just in all You have done for us.", en.getProkeimenon().get(0));
    assertEquals(Arrays.asList("Epistle"), en.getReadingType());
    MainAdapter ar = new MainAdapter();
    ar.reading_method(app, HOST + "reading.asp?id=1", "ar", "langchange");
    // Only the Arabic heading, which names the tone, is compared.
    assertTrue(ar.getProkeimenon().get(0).startsWith("بروكيمنون. اللحن الرابع. دانيال 3."));
  }

  @Test
  public void mainsRowsMapToTheirSectionsArrays() throws Exception {
    Main main = open(Main.class, null);
    main.onComplete(2026, 11, 20);   // Sunday: one saint, three readings
    Launcher.settle();
    String[][] expected = {{"3", "Saint Nicholas the Wonderworker"}, {"5", "John 20:1-10"},
        {"6", "Hebrews 11:9-10, 17-23, 32-40"}, {"7", "Matthew 1:1-25"}};
    // Each click starts an activity titled after the row. Sunday's rows are saint 3, readings 5 to
    // 7 and the first prayer at 9, after the headers at 4 and 8.
    for (String[] row : expected) {
      MainDayTest.list(main).performItemClick(null, Integer.parseInt(row[0]), 0);
      assertEquals(row[1], next().getStringExtra("ActivityTitle"));
    }
    MainDayTest.list(main).performItemClick(null, 6, 0);
    Bundle epistle = next().getExtras();
    assertEquals("Epistle", epistle.getString("ReadingType"));
    // The epistle's subtitle carries the tone taken from the prokeimenon.
    assertTrue(epistle.getString("ActivitySubTitle").contains("Fourth Tone"));
    MainDayTest.list(main).performItemClick(null, 9, 0);
    assertEquals(MainDayTest.row(main, 9).get("middle"), next().getStringExtra("ActivityTitle"));
    // Tuesday: the second of three saints has no title, and the third reading no title either.
    main.onComplete(2026, 11, 22);
    Launcher.settle();
    // Tuesday's three saints sit at 3, 4 and 5; the untitled second saint shows an empty string.
    assertEquals("", MainDayTest.row(main, 4).get("middle"));
    MainDayTest.list(main).performItemClick(null, 5, 0);
    // Position 5 still opens the third saint, so a blank entry does not shift the mapping from
    // position to array index.
    assertEquals("Saint Nicholas the Wonderworker", next().getStringExtra("ActivityTitle"));
    MainDayTest.list(main).performItemClick(null, 9, 0);
    Bundle untitled = next().getExtras();
    assertEquals("Gospel", untitled.getString("ReadingType"));
    // With readings at 7, 8 and 9, position 9 is the untitled third reading, whose title extra is
    // absent.
    assertNull(untitled.getString("ActivityTitle"));
  }

  @Test
  public void aRecycledRowTakesNoTextFromTheRowBefore() {
    List<Map<String, Object>> rows = new ArrayList<>();
    rows.add(Collections.singletonMap("middle", (Object) "Akathist"));
    rows.add(Collections.<String, Object>emptyMap());
    CustomListAdapter adapter = new CustomListAdapter(true, app, rows, R.layout.list_glossary,
        new String[] {"middle"}, new int[] {R.id.list_glossary_middle}, "en");
    // Row 0's view, which shows Akathist, is handed back as the convertView for row 1, which has
    // no middle key. Row 1 must clear the text rather than keep Akathist.
    View row = adapter.getView(1, adapter.getView(0, null, null), null);
    assertEquals("", ((TextView) row.findViewById(R.id.list_glossary_middle)).getText().toString());
  }

  @Test
  public void shareMessagesFollowThePageType() {
    SharedMethods share = new SharedMethods();
    // Type 2 joins title, text and source with blank lines.
    assertEquals("Title\n\nText\n\nSource", share.generateShareMessage(2, "en", app, null, "Title", "Text", "Source", null));
    // Type 4 appends the day after a dash, and "No URL" adds no link. A title that already names
    // its day, as in the next case, is left as it is.
    assertEquals("Beginning of Great Lent - March 15, 2027",
        share.generateShareMessage(4, "en", app, "March 15, 2027", "Beginning of Great Lent", null, null, "No URL"));
    assertEquals("Apostles' Fast on June 28",
        share.generateShareMessage(4, "en", app, "June 28, 2027", "Apostles' Fast on June 28", null, null, "No URL"));
    // Pascha is worded with "falls on", and a real link follows after a blank line.
    assertEquals("Great and Holy Pascha falls on May 2, 2027\n\nhttp://p",
        share.generateShareMessage(4, "en", app, "May 2, 2027", "Great and Holy Pascha", null, null, "http://p"));
    // Type 1 with empty text gives title, colon and link.
    assertEquals("Saint X: http://s", share.generateShareMessage(1, "en", app, null, "Saint X", "", null, "http://s"));
    assertEquals("http://s", share.generateShareMessage(6, "el", app, null, "Άγιος", "17 Δεκεμβρίου", null, "http://s"));
    // In these cases type 6 gives only the link and type 5 only the text.
    assertEquals("Νηστεία", share.generateShareMessage(5, "el", app, "d", null, "Νηστεία", null, null));
  }

  @Test
  public void datesAreTranslatedForEachLanguage() {
    SetDate date = new SetDate(11, 1, 2026);
    // newDateStr spells out the month and pads the day to two digits; the translated forms use
    // short months and no padding.
    assertEquals("Tue, December 01, 2026", date.newDateStr);
    assertEquals("Tue, Dec 1, 2026", date.getTranslatedDate(date.newDateStr.split(","), "en", app));
    assertEquals("Τρι, Δεκ 1, 2026", date.getTranslatedDate(date.newDateStr.split(","), "el", app));
    assertEquals("الثلاثاء، كانون الأول 1، 2026", date.getTranslatedDate(date.newDateStr.split(","), "ar", app));
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.GERMAN);
    try {
      // With the JVM locale set to German, the Greek result is unchanged, so translation does not
      // follow the default locale.
      SetDate german = new SetDate(11, 1, 2026);
      assertEquals("Τρι, Δεκ 1, 2026", german.getTranslatedDate(german.newDateStr.split(","), "el", app));
    } finally {
      Locale.setDefault(locale);
    }
    // The parts are trimmed; the month becomes two digits and the day stays unpadded: " March 5"
    // and "2027 " give 03/5/2027.
    assertEquals("03/5/2027", date.getURLDateString(" March 5", "2027 "));
    // Each language orders day and month its own way; "*See Note" becomes "See note", and the
    // unknown month Smarch is kept but placed after the day.
    assertEquals("December 17", new SharedMethods("December 17", "en", app).getNewDateStr());
    assertEquals("5 Μαρτίου", new SharedMethods("March 5", "el", app).getNewDateStr());
    assertEquals("17 كانون الأول", new SharedMethods("December 17", "ar", app).getNewDateStr());
    assertEquals("See note", new SharedMethods("*See Note", "en", app).getNewDateStr());
    assertEquals("5 Smarch", new SharedMethods("Smarch 5", "en", app).getNewDateStr());
  }

  @Test
  public void mainParserFiltersByLanguageAndFlagsFailures() {
    // Once with the JVM's DocumentBuilderFactory, once with the one a phone has.
    for (String factory : new String[] {null, "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl"}) {
      if (factory != null) {
        // The system property selects the class that DocumentBuilderFactory.newInstance returns,
        // so the same checks run through both factories.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", factory);
      }
      try {
        MainParser parser = new MainParser();
        String monday = new SetURL(12, 21, 2026, "el").feedURL;
        // Greek translation elements pass the xml:lang filter, giving one short title for each
        // reading.
        assertArrayEquals(new String[] {"Γαλ. 3:8-12", "Λουκ. 14:16-24"}, parser.xmlParsing(monday, "translation", "shorttitle", "el"));
        assertArrayEquals(new String[] {"E", "G"}, parser.xmlParsing(monday, "reading", "type", "el"));
        // An onlinechapel element with no fasting descendant still gives one entry, null.
        assertArrayEquals(new String[] {null}, parser.xmlParsing(monday, "onlinechapel", "fasting", "el"));
        assertFalse(Main.getErrorParsing());
        // A missing page gives null and sets the error flag; the next good parse clears it.
        assertNull(parser.xmlParsing(HOST + "missing.asp", "reading", "type", "en"));
        assertTrue(Main.getErrorParsing());
        parser.xmlParsing(monday, "reading", "type", "en");
        assertFalse(Main.getErrorParsing());
      } finally {
        // The property is cleared in finally so later tests get the default factory again.
        System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
      }
    }
  }

  @Test
  public void movableParserReadsTheYearsFeastsAndTheApostlesFast() throws Exception {
    MovableParser y2027 = new MovableParser();
    y2027.xmlParsing(Constants.PASCHALION_URL + "2027", "2027", app);
    // 16 feasts in 2027; index 11 holds Pascha's date and index 15 the Apostles' Fast.
    assertEquals(16, y2027.getFeastNames().size());
    assertEquals("Beginning of the Triodion", y2027.getFeastNames().get(0));
    assertEquals("February 21", y2027.getFeastDates().get(0));
    assertEquals("May 2", y2027.getFeastDates().get(11));
    assertEquals("June 28", y2027.getFeastDates().get(15));
    assertEquals("1 day", y2027.getApostleFastDays());
    MovableParser y2024 = new MovableParser();
    y2024.xmlParsing(Constants.PASCHALION_URL + "2024", "2024", app);
    assertEquals("*See Note", y2024.getFeastDates().get(15));
    // In 2024 the Apostles' Fast has no date, only a note, and its length is a string resource
    // text.
    assertEquals(app.getString(R.string.apostles_fast_nodays_en), y2024.getApostleFastDays());
    try {
      // A missing year throws IOException out of xmlParsing, and the error flag, raised before the
      // fetch, stays set.
      new MovableParser().xmlParsing(Constants.PASCHALION_URL + "none", "none", app);
      fail();
    } catch (IOException expected) {
      assertTrue(Main.getErrorParsing());
    }
  }

  @Test
  public void textCleanerTrimsAndFoldsWhiteSpace() {
    // Tab, CR and LF all match \s, so each run folds to one space.
    assertEquals("a b c", new TextCleaner().cleanString(" \n a \t\n b  c\r\n "));
  }
}
