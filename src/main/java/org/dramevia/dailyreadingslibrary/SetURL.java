package org.dramevia.dailyreadingslibrary;

public class SetURL {
  public String feedURL;

  //constructor for setting the initial feed URL
  public SetURL(String language) {
    // cmonth is zero-based, so 1 is added to get the calendar month number.
    final SetDate currentDate = new SetDate();

    feedURL = "http://readings.example/daily.asp?date="
        + String.valueOf(currentDate.cmonth + 1) + "/" + currentDate.cday
        + "/" + currentDate.cyear + "&language=" + language;

  }

  //constructor for setting the feed URL for a given date
  public SetURL(int month, int day, int year, String language) {
    // The month is used as passed, with no adjustment.
    feedURL = "http://readings.example/daily.asp?date="
        + month + "/" + day
        + "/" + year + "&language=" + language;
  }

}
