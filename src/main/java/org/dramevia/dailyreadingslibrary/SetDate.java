/*
 * Turns a calendar date into display and lookup strings for the daily readings. Either constructor
 * fixes the year, zero-based month and day, then runs SetTitle at once, so newDateStr already
 * holds an English long-form title such as "Mon, January 05, 2015". getURLDateString goes the
 * other way: it turns a month-name-and-day title plus a year into numeric month/day/year text.
 * getTranslatedDate takes the comma-split pieces of a title in SetTitle's format and rebuilds it
 * with localized weekday and month names fetched from string resources by name.
 */
package org.dramevia.dailyreadingslibrary;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SetDate {
  /**
   * Set once by a constructor; cmonth follows Calendar's zero-based numbering (0 is January)
   * because SetTitle adds one before formatting.
   */
  public final int cyear, cmonth, cday;

  //date will get updated by the SetTitle method call
  public String newDateStr = null;

  /**
   * Captures today's date from a Calendar in the default time zone and locale.
   */
  public SetDate() {
    Calendar c = Calendar.getInstance();
    cyear = c.get(Calendar.YEAR);
    cmonth = c.get(Calendar.MONTH);
    cday = c.get(Calendar.DAY_OF_MONTH);
    //set the title with today's date
    SetTitle();
  }

  //Constructor that takes the date that is passed in
  public SetDate(int month, int day, int year) {
    // The month is stored unchanged, so callers must pass it zero-based; passing 3 for March would
    // make SetTitle print April.
    cyear = year;
    cmonth = month;
    cday = day;
    //set the title with the passed in date
    SetTitle();
  }

  /**
   * Rebuilds the title from the fields and also stores it in newDateStr. For example, cmonth 0 and
   * cday 5 give "1/5/" plus the year, which prints as weekday, "January 05" and the year. Weekday
   * and month names are English whatever the default locale, as getTranslatedDate expects.
   */
  public String SetTitle() {
    //remember that Calendar's months are zero-based
    String thisDay = String.valueOf((cmonth) + 1) + "/"
        + String.valueOf(cday) + "/" + String.valueOf(cyear);

    // Parsing uses the default locale and SimpleDateFormat's lenient default, so out-of-range
    // fields roll over instead of failing: cmonth 11 with cday 32 becomes "12/32/2015", which
    // parses as January 1, 2016.
    SimpleDateFormat dateformat = new SimpleDateFormat(
        "MM/dd/yyyy");

    Date newDate = null;
    try {
      newDate = dateformat.parse(thisDay);
      SimpleDateFormat postFormater = new SimpleDateFormat(
          "EE, MMMM dd, yyyy", Locale.ENGLISH);
      newDateStr = postFormater.format(newDate);
    } catch (ParseException e) {
      // Only a successful parse updates newDateStr; on ParseException the previous value is
      // returned, which is null if the constructor's first call fails.
      e.printStackTrace();
    }

    return newDateStr;
  }

  /**
   * Example: aTitle "March 7" and aYear " 2015 " give "03/7/2015"; the day is copied as written,
   * not padded. A title with no space leaves the day at "00", and an unrecognized first word
   * leaves the month at "00". Month names match case-insensitively, in English only.
   */
  public String getURLDateString(String aTitle, String aYear) {
    String justYear = aYear.trim();
    String justMonth = "00";
    String justDay = "00";
    aTitle = aTitle.trim(); //strip off any extraneous white space
    // Repeated inner spaces produce empty pieces, so "March  7" yields an empty day rather than
    // "7".
    String monthDay[] = aTitle.split(" "); //split the string to find the month and day
    if (monthDay.length > 1)
      justDay = monthDay[1];
    // gets the correct month number
    if (monthDay[0].equalsIgnoreCase("January"))
      justMonth = "01";
    else if (monthDay[0].equalsIgnoreCase("February"))
      justMonth = "02";
    else if (monthDay[0].equalsIgnoreCase("March"))
      justMonth = "03";
    else if (monthDay[0].equalsIgnoreCase("April"))
      justMonth = "04";
    else if (monthDay[0].equalsIgnoreCase("May"))
      justMonth = "05";
    else if (monthDay[0].equalsIgnoreCase("June"))
      justMonth = "06";
    else if (monthDay[0].equalsIgnoreCase("July"))
      justMonth = "07";
    else if (monthDay[0].equalsIgnoreCase("August"))
      justMonth = "08";
    else if (monthDay[0].equalsIgnoreCase("September"))
      justMonth = "09";
    else if (monthDay[0].equalsIgnoreCase("October"))
      justMonth = "10";
    else if (monthDay[0].equalsIgnoreCase("November"))
      justMonth = "11";
    else if (monthDay[0].equalsIgnoreCase("December"))
      justMonth = "12";

    return justMonth + "/" + justDay + "/" + justYear;

  }

  //translate the English date to the translated date
  public String getTranslatedDate(String[] inputDateArray, String lang, Context context) {
    // Expects three pieces such as "Sun", " March 08" and " 2015", that is, a SetTitle result
    // split at its commas with the leading spaces kept. The weekday and month are looked up as
    // resources named like short_sunday_ plus lang and short_March_ plus lang. An unmatched
    // abbreviation leaves its part empty, while a matched name with no resource for lang makes
    // getString throw, since getIdentifier returns 0.
    String translatedDay = "";
    String translatedMonth = "";
    // Characters 1 to 3 of the second piece are the month's first three letters, e.g. "Mar" from "
    // March 08"; a piece shorter than four characters throws.
    String monthAbbrev = inputDateArray[1].substring(1, 4); //does not include leading space

    //translate the day of the week
    if (inputDateArray[0].equalsIgnoreCase("sun"))
      translatedDay = context.getString(context.getResources().getIdentifier(
          "short_sunday_" + lang, "string", context.getPackageName()));
    else if (inputDateArray[0].equalsIgnoreCase("mon"))
      translatedDay = context.getString(context.getResources().getIdentifier(
          "short_monday_" + lang, "string", context.getPackageName()));
    else if (inputDateArray[0].equalsIgnoreCase("tue"))
      translatedDay = context.getString(context.getResources().getIdentifier(
          "short_tuesday_" + lang, "string", context.getPackageName()));
    else if (inputDateArray[0].equalsIgnoreCase("wed"))
      translatedDay = context.getString(context.getResources().getIdentifier(
          "short_wednesday_" + lang, "string", context.getPackageName()));
    else if (inputDateArray[0].equalsIgnoreCase("thu"))
      translatedDay = context.getString(context.getResources().getIdentifier(
          "short_thursday_" + lang, "string", context.getPackageName()));
    else if (inputDateArray[0].equalsIgnoreCase("fri"))
      translatedDay = context.getString(context.getResources().getIdentifier(
          "short_friday_" + lang, "string", context.getPackageName()));
    else if (inputDateArray[0].equalsIgnoreCase("sat"))
      translatedDay = context.getString(context.getResources().getIdentifier(
          "short_saturday_" + lang, "string", context.getPackageName()));

    //translate the month
    if ((monthAbbrev).equalsIgnoreCase("jan"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_January_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("feb"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_February_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("mar"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_March_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("apr"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_April_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("may"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_May_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("jun"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_June_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("jul"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_July_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("aug"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_August_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("sep"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_September_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("oct"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_October_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("nov"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_November_" + lang, "string", context.getPackageName()));
    else if ((monthAbbrev).equalsIgnoreCase("dec"))
      translatedMonth = context.getString(context.getResources().getIdentifier(
          "short_December_" + lang, "string", context.getPackageName()));

    // Only the last one or two characters of the second piece are used as the day: " March 08"
    // ends in "08", and its leading zero is dropped to give "8". The result is weekday, comma,
    // space, month, space, day, comma, then the third piece with its own leading space. For lang
    // "ar", both commas become the Arabic comma.
    String translatedDate = "", theComma = ",";
    //special formatting for Arabic
    if (lang.equalsIgnoreCase("ar")) {
      theComma = "\u060c"; //Arabic comma
    }
    //check for left-over leading zeroes
    if ((inputDateArray[1].substring(inputDateArray[1].length() - 2).substring(0, 1)).equalsIgnoreCase("0"))
      translatedDate =
          translatedDay + theComma + " " + translatedMonth + " "
              + inputDateArray[1].substring(inputDateArray[1].length() - 1)
              + theComma + inputDateArray[2];
    else //no stripping of leading zero needed
      translatedDate =
          translatedDay + theComma + " " + translatedMonth + " "
              + inputDateArray[1].substring(inputDateArray[1].length() - 2)
              + theComma + inputDateArray[2];

    return translatedDate;
  }
}
