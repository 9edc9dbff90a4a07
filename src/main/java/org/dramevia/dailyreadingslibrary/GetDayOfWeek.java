/*
 * In its constructor, works out the weekday of a date given as year, English month name and day of
 * month. It then looks up that weekday's name in string resources named like "monday_" plus the
 * language code. getDayofTheWeek returns the stored result.
 */
package org.dramevia.dailyreadingslibrary;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GetDayOfWeek {
	
	private String dayOfTheWeek = null;

	GetDayOfWeek(Context context, int year, String month, int dayOfMonth, String language){
		
		// GregorianCalendar is lenient, so an out-of-range day rolls over: "february" with day 30
		// in a non-leap year resolves to 2 March.
		int m = getMonthInteger(month);
		
		//Create a new Gregorian calendar object
		GregorianCalendar calendar = new GregorianCalendar(year, m, dayOfMonth);
		
		//Get the day of the week, i.e. 1 for Sunday, 2 for Monday, ...
		 int day = calendar.get(Calendar.DAY_OF_WEEK);
		 
		 //Use a switch statement to get the day name.
		 switch(day){
		 case Calendar.SUNDAY:
			 // The resource name is the weekday plus the language, for example "sunday_el" for
			 // Greek.
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("sunday_"+language, "string", context.getPackageName()));
			 break;
		 case Calendar.MONDAY:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("monday_"+language, "string", context.getPackageName()));
			 break;
		 case Calendar.TUESDAY:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("tuesday_"+language, "string", context.getPackageName()));
			 break;
		 case Calendar.WEDNESDAY:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("wednesday_"+language, "string", context.getPackageName()));
			 break;
		 case Calendar.THURSDAY:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("thursday_"+language, "string", context.getPackageName()));
			 break;
		 case Calendar.FRIDAY:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("friday_"+language, "string", context.getPackageName()));
			 break;
		 case Calendar.SATURDAY:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("saturday_"+language, "string", context.getPackageName()));
			 break;
		 default:
			 // This text is stored as is, without a resource lookup.
			 dayOfTheWeek = "N/A";
			 break;
			 
			 
		 }
		
	}
	//Get the numerical month from the English representation; anything unrecognised counts as December.
	private int getMonthInteger(String month) {
		int i= 0;
		// Matching ignores case, and a null month throws a NullPointerException here.
		if(month.equalsIgnoreCase("january")){
			i = Calendar.JANUARY;
		}
		else if(month.equalsIgnoreCase("february")){
			i = Calendar.FEBRUARY;
		}
		else if(month.equalsIgnoreCase("march")){
			i = Calendar.MARCH;
		}
		else if(month.equalsIgnoreCase("april")){
			i = Calendar.APRIL;
		}
		else if(month.equalsIgnoreCase("may")){
			i = Calendar.MAY;
		}
		else if(month.equalsIgnoreCase("june")){
			i = Calendar.JUNE;
		}
		else if(month.equalsIgnoreCase("july")){
			i = Calendar.JULY;
		}
		else if(month.equalsIgnoreCase("august")){
			i = Calendar.AUGUST;
		}
		else if(month.equalsIgnoreCase("september")){
			i = Calendar.SEPTEMBER;
		}
		else if(month.equalsIgnoreCase("october")){
			i = Calendar.OCTOBER;
		}
		else if(month.equalsIgnoreCase("november")){
			i = Calendar.NOVEMBER;
		}
		else {
			i = Calendar.DECEMBER;
		}
		return i;
	}

	/**
	 * Get the day of the week
	 */
	String getDayofTheWeek(){
		return dayOfTheWeek;
	}

}
