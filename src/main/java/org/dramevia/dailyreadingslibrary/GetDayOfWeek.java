package org.dramevia.dailyreadingslibrary;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Resolves the localized weekday name for a date given with an English month name.
 */
public class GetDayOfWeek {
	
	private String dayOfTheWeek = null;

	/**
	 * GregorianCalendar is lenient by default, so an out-of-range dayOfMonth rolls into the next
	 * month, e.g. February 30 in a non-leap year becomes March 2.
	 */
	GetDayOfWeek(Context context, int year, String month, int dayOfMonth, String language){
		
		int m = getMonthInteger(month);
		
		//Create a new Gregorian calendar object
		GregorianCalendar calendar = new GregorianCalendar(year, m, dayOfMonth);
		
		//Get the day of the week, i.e. 1 for Sunday, 2 for Monday, ...
		 int day = calendar.get(Calendar.DAY_OF_WEEK);
		 
		 //Use a switch statement to get the day name.
		 switch(day){
		 case 1:
			 // Names are looked up as "<weekday>_<language>". A missing resource makes getString
			 // throw.
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("sunday_"+language, "string", context.getPackageName()));
			 break;
		 case 2:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("monday_"+language, "string", context.getPackageName()));
			 break;
		 case 3:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("tuesday_"+language, "string", context.getPackageName()));
			 break;
		 case 4:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("wednesday_"+language, "string", context.getPackageName()));
			 break;
		 case 5:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("thursday_"+language, "string", context.getPackageName()));
			 break;
		 case 6:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("friday_"+language, "string", context.getPackageName()));
			 break;
		 case 7:
			 dayOfTheWeek = context.getString(context.getResources().getIdentifier("saturday_"+language, "string", context.getPackageName()));
			 break;
		 default:
			 dayOfTheWeek = "N/A";
			 break;
			 
			 
		 }
		
	}
	//Get the numerical month from the English representation; anything unrecognised counts as December.
	private int getMonthInteger(String month) {
		// A null month throws NullPointerException here.
		int i= 0;
		if(month.equalsIgnoreCase("january")){
			i =0;
		}
		else if(month.equalsIgnoreCase("february")){
			i =1;
		}
		else if(month.equalsIgnoreCase("march")){
			i =2;
		}
		else if(month.equalsIgnoreCase("april")){
			i =3;
		}
		else if(month.equalsIgnoreCase("may")){
			i =4;
		}
		else if(month.equalsIgnoreCase("june")){
			i =5;
		}
		else if(month.equalsIgnoreCase("july")){
			i =6;
		}
		else if(month.equalsIgnoreCase("august")){
			i =7;
		}
		else if(month.equalsIgnoreCase("september")){
			i =8;
		}
		else if(month.equalsIgnoreCase("october")){
			i =9;
		}
		else if(month.equalsIgnoreCase("november")){
			i =10;
		}
		else {
			// Values are zero-based to match the Calendar month numbering the constructor expects.
			i =11;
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
