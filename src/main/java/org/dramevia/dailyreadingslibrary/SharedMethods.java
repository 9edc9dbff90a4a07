/*
 * Helpers shared by the reading screens. The constructors turn either the current date from Main
 * or a month-and-day label into a localized date heading, which is read back through
 * getNewDateStr, getMonthName and getDay. isOnline reports whether an active network is connected,
 * and generateShareMessage assembles the text to share for a page type. Month names are translated
 * through string resources named month plus "_" plus the language code.
 */
package org.dramevia.dailyreadingslibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

class SharedMethods {

  private String newDateStr = null;
  private String monthName = null;
  private int day;

  SharedMethods() {
  }

  SharedMethods(String dateLabel, String lang, Context context) {
    if (dateLabel == null) {
      // With no label, the date comes from Main's getters, and the month name is taken in US
      // English so it can form a resource name such as March_ plus lang.
      GregorianCalendar gc = new GregorianCalendar(Main.getYear(), Main.getMonth(), Main.getDay());
      String aMonth = gc.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);

      // get the correct resource ID for the title
      int titleID =
          context.getResources().getIdentifier(aMonth + "_" + lang, "string",
              context.getPackageName());
      aMonth = context.getString(titleID);

      // A translation that begins with a space gets the day in front with no space added;
      // otherwise the day follows after one space, e.g. "March" and 7 give "March 7".
      newDateStr = aMonth.substring(0, 1).equals(" ") ?
          Integer.toString(Main.getDay()) + aMonth : aMonth + " " + Integer.toString(Main.getDay());
    } else {
      // Labels end in the day: "March 7" ends in " 7", giving day 7 and month "March", while
      // "March 17" gives day 17 and drops three characters for the month. "*See note" skips
      // parsing. A label under two characters, or a non-numeric day, throws, because this runs
      // outside the try.
      String dL = dateLabel.substring(dateLabel.length() - 2);
      if (!dateLabel.equalsIgnoreCase("*See note")) {
        if (dL.substring(0, 1).equals(" ")) {
          day = Integer.parseInt(dL.substring(1));
          monthName = dateLabel.substring(0, dateLabel.length() - 2);
        } else {
          day = Integer.parseInt(dateLabel.substring(dateLabel.length() - 2));
          monthName = dateLabel.substring(0, dateLabel.length() - 3);
        }
      }

      int titleID;

      // get the correct resource ID for the title
      if (!dateLabel.equalsIgnoreCase("*See note")) {
        String firstChar = monthName.substring(0, 1);
        firstChar = firstChar.toUpperCase(Locale.getDefault());
        try {
          titleID =
              context.getResources().getIdentifier(
                  monthName + "_" + lang, "string",
                  context.getPackageName());

          String translatedMonth = context.getString(titleID);
          // English puts the month first; every other language puts the day first.
          newDateStr =
              lang.equalsIgnoreCase("en") ? translatedMonth + " " + day
                  : day + " " + translatedMonth;

        } catch (Exception e) {
          // Any failure, such as getString throwing for a month with no resource, falls back to
          // the untranslated day then month, e.g. "7 March".
          newDateStr = day + " " + monthName;
        }
      } else {
        titleID =
            context.getResources().getIdentifier(
                "see_note_" + lang, "string",
                context.getPackageName());
        newDateStr = context.getString(titleID);
      }
    }
  }

  boolean isOnline(Context context) {
    ConnectivityManager cm = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
    return netInfo != null && netInfo.isConnected();
  }

  String generateShareMessage(int readingType, String language,
                              Context context, String aDate, String aTitle, String aFirstReaderName,
                              String whereToLook, String theReading) {

    String shareThis = "";

    // In English each page type has its own wording, and a type not listed returns the empty
    // string. Other languages share only raw text: aFirstReaderName on the fasting page and
    // theReading on every other page.
    if (language.equalsIgnoreCase("en")) {
      switch (readingType) {
        case Constants.PAGE_PRAYERS:
          shareThis = aTitle + "\n\n" + aFirstReaderName +
              "\n\n" + whereToLook;
          break;
        case Constants.PAGE_GLOSSARY:
          shareThis = aTitle + "\n\n" + aFirstReaderName +
              "\n\n" + whereToLook;
          break;
        case Constants.PAGE_SAINTSEARCH:
        case Constants.PAGE_SAINTS:
          // An empty aFirstReaderName drops the "On ..., we commemorate" lead, so a title and
          // reading alone give "title: reading".
          shareThis = (aFirstReaderName.equals("") ? "" : "On " + aFirstReaderName + ", we commemorate ") +
              aTitle + ": " + theReading;
          break;
        case Constants.PAGE_PASCHALION:
          // Great Lent's start is matched by equality and the Apostles' fast by containment, both
          // against localized resource strings. Any other entry reads "title falls on date", then
          // a blank line and the reading.
          if (aTitle.equalsIgnoreCase(context.getString(
              context.getResources().getIdentifier(
                  "beginning_of_great_lent_" + language, "string",
                  context.getPackageName())))) {
            shareThis = (aTitle.equals("") ? aDate + "\n" : aTitle + " - " + aDate);
          } else if (aTitle.contains(context.getString(
              context.getResources().getIdentifier(
                  "apostles_fast_" + language, "string",
                  context.getPackageName())))) {
            shareThis = aTitle;
          } else {
            shareThis = (aTitle.equals("") ? aDate + ": " : aTitle + " falls on " + aDate +
                "\n\n") + theReading;
          }
          break;
        case Constants.PAGE_FASTING:
          shareThis = aDate + " is a " + context.getString(
              context.getResources().getIdentifier(
                  "fast_title_" + language, "string",
                  context.getPackageName())) + ": " + aFirstReaderName;
          break;
        case Constants.PAGE_READINGS:
          shareThis = "The " + aTitle + " for " + aDate + " is " + aFirstReaderName + ": " +
              theReading;
          break;
        case Constants.PAGE_HOURLYPRAYERS:
          shareThis = aTitle + "\n\n" + aFirstReaderName +
              "\n\n" + whereToLook;
          break;
      }
    } else {// for Greek or other non-English language
      switch (readingType) {
        case Constants.PAGE_FASTING:
          shareThis = aFirstReaderName;
          break;
        default:
          shareThis = theReading;
      }
    }//end translated text for non-English languages
    return shareThis;
  }

  ///////////////////////////////////////////////////////////////////////////
  // GETTERS
  ///////////////////////////////////////////////////////////////////////////

  String getNewDateStr() {
    return newDateStr;
  }

  /**
   * Stays null, with day at 0, for "*See note" labels, for the no-label path and for the
   * no-argument constructor.
   */
  String getMonthName() {
    return monthName;
  }

  int getDay() {
    return day;
  }
}
