/*
 * Shows a year's movable feasts as a tappable list, with names, dates and images fetched from a
 * web service, and opens a detail page for each row. onCreate either restores the feast lists from
 * a saved Bundle or the launch extras and draws them at once, or, when online, runs MyAsyncTask.
 * That task picks the year, fetches through MainAdapter, translates the titles, and then hands off
 * to createFeastList. The feast fields are shared state: the task writes them, the list builder
 * and the click handler read them, and they are copied into movableBundle under fixed keys.
 * createList must run before createFeastList because it binds the views the list fills. A year
 * chosen in the calendar dialog comes back through onDialogComplete and starts a new fetch.
 */
package org.dramevia.dailyreadingslibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dramevia.dailyreadingslib.R;

/**
 * onDialogComplete below is the override through which a dialog delivers a chosen year, which
 * triggers a fresh fetch for it.
 */
public class Paschalion extends AppCompatActivity implements MyListener{

    /**
     * Null until createList runs, then this activity. It is passed to helpers as their Context and
     * cast to Activity in the task's onPreExecute.
     */
    private Context myref;
    private TextView headerLine1, headerLine2;

    /**
     * feastNames, feastDates and feastImages are read by the same index, so entry i of each
     * describes one feast row.
     */
    private ArrayList<String> feastNames;
    private ArrayList<String> feastDates;
    /**
     * Filled with display-formatted dates by createFeastList, in row order, so a tapped position
     * maps straight to its subtitle and share date.
     */
    private ArrayList<String> feastDatesforSubInfoPage;
    private int[] feastImages;

    /**
     * Kept as text because it is concatenated into URLs and headers. It is set by the task,
     * restored from a Bundle or given by the calendar dialog, and parsed to an int only in
     * formatDateWithDayOfWeek.
     */
    private String year;
    private LinearLayout linearLayout;
    /**
     * Subtitle shown on the detail page of the Apostles' fast row, as supplied by the fetch.
     */
    private String apostleFastMiddle;
    /**
     * Both language codes are used as suffixes when looking up resource names, so "en" selects,
     * for example, "movable_actionbar_title_en".
     */
    private String interfaceLanguage;
    private String contentLanguage;
    /**
     * True only for the first online load, asking the task to choose the year from today's date.
     * The task clears it after one use, so retries and calendar-picked years keep the year they
     * were given.
     */
    private Boolean checkforApostle;


    /**
     * Latest snapshot of the feast state, stored under the same keys that onCreate reads back.
     */
    private Bundle movableBundle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movable);



        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Both codes default to "en" when no preference has been stored.
        interfaceLanguage = sharedPref.getString("interfaceLangPref", "en");
        contentLanguage = sharedPref.getString("contentLangPref", "en");
        // Every field is reset before the branches below, so restored and freshly fetched state
        // never mix with leftovers.
        myref=null;
        feastNames=new ArrayList<String>();  //if we need to have multiple methods in a class to be aware of states.
        feastDates=new ArrayList<String>();
        feastDatesforSubInfoPage=new ArrayList<String>();
        linearLayout=null;
        checkforApostle=false;
        movableBundle = new Bundle();

        // When not being recreated, the launch Intent's extras stand in as the state, so any
        // caller whose extras carry these keys gets the list drawn without a fetch. getExtras may
        // also be null, which leads to the else branch.
        if (savedInstanceState == null) {
            savedInstanceState=getIntent().getExtras();
        }
        if (savedInstanceState != null){
            // The languages read here replace the ones taken from preferences. A key that is
            // missing from the Bundle yields null for strings and lists.
            movableBundle = savedInstanceState;
            feastNames=savedInstanceState.getStringArrayList("feastNames");
            feastDates=savedInstanceState.getStringArrayList("feastDates");
            feastDatesforSubInfoPage=savedInstanceState.getStringArrayList("feastDatesforSubInfoPage");
            feastImages=savedInstanceState.getIntArray("feastImages");
            apostleFastMiddle=savedInstanceState.getString("apostleFastMiddle");
            interfaceLanguage=savedInstanceState.getString("interfaceLanguage");
            contentLanguage=savedInstanceState.getString("contentLanguage");
            // The key is spelled identically at every put, which the round trip depends on.
            // Changing one spelling alone would make getBoolean fall back to false.
            checkforApostle=savedInstanceState.getBoolean("checkforApsotle");
            year=savedInstanceState.getString("year");
            // createList binds headerLine1, headerLine2 and linearLayout, and createFeastList
            // dereferences them, so this order is required.
            createList();
            createFeastList();

        }else{
            //No saved state: show the connection error dialog when offline, otherwise load the feasts.
            Boolean isonline= new SharedMethods().isOnline(this);
            if (!isonline) {
                // The views are bound here too, and myref set, so a year chosen later from the
                // calendar has a list to fill.
                createList();
                showADialog(Constants.NO_INTERNET_DIALOG_ID);
            } else {
                // Set before the task starts so doInBackground chooses the year by comparing today
                // with June 29.
                checkforApostle = true;
                createList();
                MyAsyncTask process = new MyAsyncTask();
                process.execute();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        outState.putStringArrayList("feastNames", feastNames);
        outState.putStringArrayList("feastDates", feastDates);
        outState.putStringArrayList("feastDatesforSubInfoPage", feastDatesforSubInfoPage);
        outState.putIntArray("feastImages", feastImages);
        outState.putString("apostleFastMiddle",apostleFastMiddle);
        outState.putString("interfaceLanguage", interfaceLanguage);
        outState.putString("contentLanguage", contentLanguage);
        outState.putBoolean("checkforApsotle",checkforApostle);
        outState.putString("year", year);
        // Keeps movableBundle pointing at the latest snapshot.
        movableBundle=outState;
    }


    /**
     * Sets the action bar title from the interface-language resource, binds the header and list
     * container views, and sets myref. It runs in every onCreate branch, which is what lets
     * onDialogComplete and createFeastList rely on these fields later.
     */
    private void createList(){
        setTitle(getString(getResources().getIdentifier("movable_actionbar_title_" + interfaceLanguage, "string", getPackageName())));

        headerLine1=(TextView) this.findViewById(R.id.movableHeaderLine1);
        headerLine2=(TextView) this.findViewById(R.id.movableHeaderLine2);
        linearLayout=(LinearLayout) findViewById(R.id.movableList);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setVerticalScrollBarEnabled(false);
        linearLayout.setHorizontalScrollBarEnabled(false);
        myref=this;

    }

    /**
     * Rebuilds the visible list from the parallel feast lists. For each index it formats the raw
     * date, puts the Pascha row's weekday and date into the second header line, and adds a row
     * map. The formatted dates then replace feastDatesforSubInfoPage, and a new ListView wired to
     * ListClickListener is added. feastImages must have at least as many entries as feastNames,
     * since it is indexed by the same i.
     */
    private void createFeastList(){
        // Clears the container first, so a refetch replaces the previous ListView rather than
        // stacking a second one under it.
        linearLayout.removeAllViews();
        List<Map<String, Object>> default_list = new LinkedList<Map<String, Object>>();
        ArrayList<String> formattedDates=new ArrayList<String>();

        SetFonts set = new SetFonts(this);
        headerLine2.setTypeface(set.setBold(contentLanguage, this));
        headerLine1.setTypeface(set.setItalic(contentLanguage, this));

        headerLine2.setTextSize(set.setFontSize());
        headerLine1.setTextSize(set.setFontSize());

        String header1=getString(getResources().getIdentifier("header_text_1_"+ contentLanguage, "string", getPackageName()));
        String header2=getString(getResources().getIdentifier("header_text_2_"+ contentLanguage, "string", getPackageName()));
        // The year string sits between the two localized header texts, joined with single spaces.
        headerLine1.setText(header1 + " " + year + " " + header2);


        for (int i=0;i<feastNames.size();i++){

            // One SharedMethods is built per raw date; it yields the display form of that date in
            // the content language.
            SharedMethods method=new SharedMethods(feastDates.get(i),contentLanguage, myref);

            // Only a name equal to this English title, ignoring case, sets the second header line.
            // formatDateWithDayOfWeek produces "weekday, date" for it.
            if(feastNames.get(i).equalsIgnoreCase("Great and Holy Pascha")){
                headerLine2.setText(formatDateWithDayOfWeek(feastDates.get(i)));

            }

            String newDateStr=method.getNewDateStr();
            formattedDates.add(newDateStr);

            default_list.add(createItem(feastNames.get(i), newDateStr, feastImages[i]));
        }
        // The formatted dates are collected in the same order as the rows, so the click handler's
        // position index matches them.
        feastDatesforSubInfoPage=formattedDates;
        // These keys must match those in createItem, and each is paired by position with the view
        // id at the same index in to.
        String[] from ={"middle", "bottom", "image"};
        int[] to ={R.id.list_movable_middle, R.id.list_movable_bottom, R.id.movable_image};

        CustomListAdapter adapter =new CustomListAdapter(true, this, default_list, R.layout.list_movable, from, to, contentLanguage);

        // A fresh ListView is made on each rebuild with WRAP_CONTENT height inside the vertical
        // container.
        ListView lv=new ListView(this);
        lv.setAdapter(adapter);
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lv.setVerticalScrollBarEnabled(false);
        lv.setHorizontalScrollBarEnabled(false);
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setOnItemClickListener(ListClickListener);

        linearLayout.addView(lv);
    }



    /**
     * Builds one row map under the keys "middle", "bottom" and "image", which createFeastList maps
     * onto the row's views.
     */
    private Map<String, Object> createItem(String name, String date, int image){
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("middle", name);
        item.put("bottom", date);
        item.put("image", image);
        return item;
    }



    /**
     * Returns "weekday, date" for one raw feast date. If no year is set yet, it falls back to the
     * current calendar year, because GetDayOfWeek needs an int year. Integer.parseInt throws
     * NumberFormatException if year is not numeric.
     */
    private String formatDateWithDayOfWeek(String monthname){

        if (this.year==null){
            Calendar currentCal= Calendar.getInstance();
            Integer currentYear=currentCal.get(Calendar.YEAR);
            this.year=currentYear.toString();

        }

        SharedMethods method=new SharedMethods(monthname, contentLanguage, myref);

        GetDayOfWeek getDay=new GetDayOfWeek(myref, Integer.parseInt(year), method.getMonthName(), method.getDay(), contentLanguage);
        String dayOfWeek=getDay.getDayofTheWeek();

        return (dayOfWeek + ", " + method.getNewDateStr());
    }


    /**
     * For English the input list is returned unchanged, as the same object. For any other
     * language, each title that equals an English resource string is replaced by the resource of
     * the same name with the language suffix. For example, a title matching "pascha_en" becomes
     * the "pascha_" + language string. Titles matching none of the checks are left out of the
     * returned list.
     */
    public ArrayList<String> getTitlesArray(ArrayList<String> titles, String contentlanguage){
        if (!contentlanguage.equalsIgnoreCase("en")) {
            ArrayList<String> newlist = new ArrayList<String>();
            for (int i=0; i<titles.size(); i++){
                // Each branch re-reads both resource strings for every title, and the first
                // matching branch wins.
                if (titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("triodion_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("triodion_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("saturday_of_souls_1_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("saturday_of_souls_1_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("meatfare_sunday_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("meatfare_sunday_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("saturday_of_souls_2_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("saturday_of_souls_2_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("cheesefare_sunday_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("cheesefare_sunday_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("beginning_of_great_lent_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("beginning_of_great_lent_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("saturday_of_souls_3_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("saturday_of_souls_3_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("sunday_of_orthodoxy_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("sunday_of_orthodoxy_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("lazarus_saturday_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("lazarus_saturday_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("palm_sunday_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("palm_sunday_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("holy_friday_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("holy_friday_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("pascha_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("pascha_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("ascension_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("ascension_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("saturday_of_souls_4_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("saturday_of_souls_4_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("pentecost_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("pentecost_" + contentlanguage, "string", getPackageName())));
                }else if(titles.get(i).equalsIgnoreCase(getString(getResources().getIdentifier("apostles_fast_en", "string", getPackageName())))){
                    newlist.add(getString(getResources().getIdentifier("apostles_fast_" + contentlanguage, "string", getPackageName())));
                }
            }
            return newlist;
        }
        return titles;
    }


    /**
     * Shows the loading dialog, fetches on a background thread, then draws the list or offers a
     * retry on the UI thread. doInBackground writes the activity's feast fields directly, and
     * onPostExecute reads them through createFeastList.
     */
    private class MyAsyncTask extends AsyncTask<Void,Void,Void> {
        /**
         * Holds the fetch helper whose getters supply the names, dates, images and fast subtitle
         * after moving_method returns.
         */
        private MainAdapter adpFeast=null;

        @Override
        protected void onPreExecute() {
            // Showing a dialog fragment is skipped once the activity is finishing.
            if (!((Activity) myref).isFinishing()){
                showADialog(Constants.LOADING_DIALOG_ID);
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The parse-error flag is shared through Main. If it is already set, nothing is
            // fetched and onPostExecute goes straight to the retry dialog.
            if(!Main.getErrorParsing()) {
                //Needs to get the year as an integer to calculate date for comparison.
                Calendar currentCal= Calendar.getInstance();
                Integer currentYear=currentCal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the +1 when building the date string below.
                int currentMonth=currentCal.get(Calendar.MONTH);
                int currentDay=currentCal.get(Calendar.DAY_OF_MONTH);
                String yearS=currentYear.toString();

                if (checkforApostle) {
                    String apostlesFeast="06/29/" + yearS;
                    // Built without zero padding, for example "7/4/" plus the year. The MM/dd
                    // pattern still parses single-digit fields when they are separated by slashes.
                    String todayStr=String.valueOf(currentMonth+1) + "/" + String.valueOf(currentDay) + "/" + yearS;

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                        Date dateFasting=sdf.parse(apostlesFeast);
                        Date dateToday=sdf.parse(todayStr);
                        //Compares the two dates for server calls
                        //If fasting date is after today, we get the current year.
                        if (dateFasting.compareTo(dateToday)>0){
                            year=yearS;
                            //If fasting date is before today, we get one year over in order for currently loaded movable dates to continue.
                        }else if (dateFasting.compareTo(dateToday)<0){
                            year=String.valueOf(currentYear+1);
                            //compare dates should never equal zero. just in case.
                        }else{
                            year=yearS;
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Cleared inside the task so a retry or a calendar-driven run never recomputes
                    // the year.
                    checkforApostle=false;
                }

                adpFeast = new MainAdapter();
                // The query carries the chosen year. The error flag is read again right after the
                // call, since the fetch may set it.
                String movingurl= "http://onlinechapel.dramevia.org/annual.asp?year="+year;
                adpFeast.moving_method(movingurl, myref, year);
                // A failed fetch leaves no feasts to list; onPostExecute offers the retry.
                if (Main.getErrorParsing()) return null;
                ArrayList<String> feastNamesArray=adpFeast.getFeastNames();

                // Titles are translated here, before drawing, because the click handler matches
                // rows against content-language resource strings.
                feastNames=getTitlesArray(feastNamesArray, contentLanguage);

                feastDates=adpFeast.getFeastDates();
                // Holds raw dates only until createFeastList replaces them with formatted ones on
                // the UI thread.
                feastDatesforSubInfoPage=feastDates;
                feastImages=adpFeast.getImageID();
                apostleFastMiddle=adpFeast.getApostlesFast();

                // Refreshes the snapshot under the keys onCreate reads, with the year just chosen
                // and the flag already cleared.
                Bundle allFeasts = new Bundle();
                allFeasts.putStringArrayList("feastNames", feastNames);
                allFeasts.putStringArrayList("feastDates", feastDates);
                allFeasts.putStringArrayList("feastDatesforSubInfoPage", feastDatesforSubInfoPage);
                allFeasts.putIntArray("feastImages", feastImages);
                allFeasts.putString("apostleFastMiddle",apostleFastMiddle);
                allFeasts.putString("interfaceLanguage", interfaceLanguage);
                allFeasts.putString("contentLanguage", contentLanguage);
                allFeasts.putBoolean("checkforApsotle",checkforApostle);
                allFeasts.putString("year", year);
                movableBundle=allFeasts;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if(!Main.getErrorParsing()) {
                createFeastList();
                removeADialog(Constants.LOADING_DIALOG_ID);
            }else{
                removeADialog(Constants.LOADING_DIALOG_ID);
                AlertDialog.Builder alert=new AlertDialog.Builder(Paschalion.this);
                alert.setMessage(Constants.ERROR);
                alert.setNeutralButton(Constants.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MyAsyncTask process;
                        // A retry starts a fresh task because an AsyncTask runs only once. The
                        // year is kept since the flag is already cleared. The parse-error flag is
                        // cleared too, or doInBackground would skip the fetch.
                        Main.setErrorParsing(false);
                        process = new MyAsyncTask();
                        process.execute();
                    }
                });
                alert.show();
            }

        }

    }

    /**
     * Opens SubInfoPage for the tapped row. It passes the formatted date as subtitle, a share date
     * made of that date and the year, the page type, and a snapshot of all feast state. Each
     * branch compares the tapped name with a content-language resource string, and the first match
     * sets the title plus either a source URL or local text. A name matching no branch keeps "No
     * URL" and gets no ActivityTitle.
     */
    public AdapterView.OnItemClickListener ListClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> av, View v, int position,long id) {


            Intent subInfoIntent=new Intent(Paschalion.this, SubInfoPage.class);
            // Placeholder sent when no branch assigns a source page.
            String URL = "No URL";
            Bundle extras=new Bundle();
            extras.putString("ActivityIcon", "");
            extras.putString("ActivitySubTitle",feastDatesforSubInfoPage.get(position));
            extras.putString("ActivityCopyright", "");
            // For example, a formatted date plus ", " plus the year string.
            String sharedate=feastDatesforSubInfoPage.get(position) + ", " +year;
            extras.putString("ShareDate", sharedate);
            extras.putInt("pageType", Constants.PAGE_PASCHALION);

            //bundle contaiing feast info for back button press.
            Bundle allFeasts = new Bundle();
            // The same keys as onSaveInstanceState, nested under "movableBundle" in the extras.
            allFeasts.putStringArrayList("feastNames", feastNames);
            allFeasts.putStringArrayList("feastDates", feastDates);
            allFeasts.putStringArrayList("feastDatesforSubInfoPage", feastDatesforSubInfoPage);
            allFeasts.putIntArray("feastImages", feastImages);
            allFeasts.putString("apostleFastMiddle",apostleFastMiddle);
            allFeasts.putString("interfaceLanguage", interfaceLanguage);
            allFeasts.putString("contentLanguage", contentLanguage);
            allFeasts.putBoolean("checkforApsotle",checkforApostle);
            allFeasts.putString("year", year);
            movableBundle=allFeasts;
            extras.putBundle("movableBundle",movableBundle);


            SetDate date=new SetDate();
            // The raw feast date and year are converted to the form used in the date query
            // parameter, which is appended to every URL below.
            String urlDate=date.getURLDateString(feastDates.get(position),year);
            String url_ext="&date="+urlDate;

            // These comparisons use the content-language names, matching what getTitlesArray
            // stored in feastNames.
            if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("triodion_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=1150&PCode=PUBLICANS&D=S"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("triodion_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("saturday_of_souls_1_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=1017&PCode=MEATSa&D=SA"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("saturday_of_souls_1_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("meatfare_sunday_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=1016&PCode=MEATS&D=S"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("meatfare_sunday_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("saturday_of_souls_2_" + contentLanguage, "string", getPackageName())))){
                // The Saturdays of Souls share one source page and differ only in the date
                // parameter.
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=1017&PCode=MEATSa&D=SA"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("saturday_of_souls_2_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("cheesefare_sunday_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=1002&PCode=CHEESES&D=S"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("cheesefare_sunday_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("saturday_of_souls_3_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=1017&PCode=MEATSa&D=SA"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("saturday_of_souls_3_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("sunday_of_orthodoxy_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=1027&PCode=1LENTS&D=S"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("sunday_of_orthodoxy_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("lazarus_saturday_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=929&PCode=6LENTSa&D=SA"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("lazarus_saturday_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("palm_sunday_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=928&PCode=6LENTS&D=S"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("palm_sunday_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("holy_friday_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=1007&PCode=HWF&D=F"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("holy_friday_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("pascha_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=1009&PCode=PASCHA&D=S"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("pascha_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("ascension_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=943&PCode=6PTh&D=TH"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("ascension_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("saturday_of_souls_4_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=1017&PCode=MEATSa&D=SA"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("saturday_of_souls_4_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("pentecost_" + contentLanguage, "string", getPackageName())))){
                URL="http://onlinechapel.dramevia.org/saints.asp?contentid=961&PCode=7PS&D=S"+url_ext;
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("pentecost_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("beginning_of_great_lent_" + contentLanguage, "string", getPackageName())))){
                // This row has no source page, so URL stays "No URL" and the localized text goes
                // in ActivityText instead.
                extras.putString("ActivityText", getString(getResources().getIdentifier("feasts_beglent_" + contentLanguage, "string", getPackageName())));
                extras.putString("ActivityTitle", getString(getResources().getIdentifier("beginning_of_great_lent_" + contentLanguage, "string", getPackageName())));

            }else if(feastNames.get(position).equalsIgnoreCase(getString(getResources().getIdentifier("apostles_fast_" + contentLanguage, "string", getPackageName())))){
                // Html.fromHtml turns the note's markup into styled text. Concatenating it with "
                // " below turns it into a plain String.
                Spanned fastNote=Html.fromHtml(getString(getResources().getIdentifier("apostles_fast_note_" + contentLanguage, "string", getPackageName())));

                String apostlesDate=" on " + feastDates.get(position);
                // A raw date of "*See Note" is replaced by the localized see-note text. Otherwise
                // the title ends with " on " and the raw date.
                if (feastDates.get(position).equalsIgnoreCase("*See Note")){
                    apostlesDate=" - "+getString(getResources().getIdentifier("see_note_" + contentLanguage, "string", getPackageName()));
                }
                String apostlesTitle=getString(getResources().getIdentifier("apostles_fast_" + contentLanguage, "string", getPackageName()))+apostlesDate;
                extras.putString("ActivityTitle", apostlesTitle);
                extras.putString("ActivityText", " "+fastNote);
                // Replaces the formatted-date subtitle set earlier with the fast's own subtitle.
                extras.putString("ActivitySubTitle", apostleFastMiddle);
            }


            extras.putString("URL", URL);
            // The public link comes from swapping the page for the public one, keeping its query.
            // When URL is still "No URL", nothing matches and PublicURL gets the same placeholder.
            String publicurl=URL.replace("http://onlinechapel.dramevia.org/saints.asp","http://www.dramevia.org/chapel/saints_view");
            extras.putString("PublicURL", publicurl);


            subInfoIntent.putExtras(extras);
            // Started for a result with request code 0.
            startActivityForResult(subInfoIntent, 0);

        }

    };


    /*
     * Menu for Activity
     * ---------------------------------------------------------------------------------------------------------------
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each navigation item starts its activity on top of this one; the movable-feasts item
        // starts a fresh instance of this screen. The calendar item shows the date dialog and
        // returns false.
        int id = item.getItemId();
        if (id == R.id.action_readings) {
            setupActivity(Main.class);
            return true;
        }
        if (id == R.id.action_saintsearch) {
            setupActivity(SaintSearch.class);
            return true;
        }
        if (id == R.id.action_prayers) {
            setupActivity(Prayers.class);
            return true;
        }
        if (id == R.id.action_glossary) {
            setupActivity(Glossary.class);
            return true;
        }
        if (id == R.id.action_stream) {
            setupActivity(LiveStreaming.class);
            return true;
        }
        if (id == R.id.action_movablefeasts) {
            setupActivity(Paschalion.class);
            return true;
        }
        if (id == R.id.action_settings) {
            setupActivity(SetPreferenceActivity.class);
            return true;
        }
        if (id == R.id.action_calendar) {
            showADialog(Constants.DATE_DIALOG_ID);
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Launches the given activity with an empty Intent, so no feast state is carried over.
     */
    private void setupActivity(Class<?> classname) {
        Intent intent = new Intent(this, classname);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_moveable, menu);

        // Menu titles are set by resource id, chosen from the interface language rather than the
        // content language.
        MenuItem movableTitle = menu.findItem(R.id.action_movablefeasts);
        movableTitle.setTitle(getResources().getIdentifier("movable_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        MenuItem prayersTitle = menu.findItem(R.id.action_prayers);
        prayersTitle.setTitle(getResources().getIdentifier("prayers_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        MenuItem readingsTitle = menu.findItem(R.id.action_readings);
        readingsTitle.setTitle(getResources().getIdentifier("reading_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        MenuItem glossaryTitle = menu.findItem(R.id.action_glossary);
        glossaryTitle.setTitle(getResources().getIdentifier("glossary_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        MenuItem liveTitle = menu.findItem(R.id.action_stream);
        liveTitle.setTitle(getResources().getIdentifier("live_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        MenuItem settingsTitle = menu.findItem(R.id.action_settings);
        settingsTitle.setTitle(getResources().getIdentifier("settings_title_" + interfaceLanguage, "string", getPackageName()));
        MenuItem saintSearchTitle = menu.findItem(R.id.action_saintsearch);
        saintSearchTitle.setTitle(getResources().getIdentifier("saint_search_actionbar_title_" + interfaceLanguage, "string", getPackageName()));

        return super.onCreateOptionsMenu(menu);
    }



    /*
     * Dialog management
     * -----------------------------------------------------------------------------------------------------------------------------------
     */


    public void showADialog(int dialogId){
        // Any fragment already shown under the same tag is removed in the same transaction before
        // the new one is added, so each dialog id has at most one instance. The tag
        // Constants.DIALOG plus the id is what removeADialog looks up. The dialog receives the
        // languages and the current year.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Fragment previous = getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + dialogId);
        if (previous != null) {
            fragmentTransaction.remove(previous);
        }

        fragmentTransaction.addToBackStack(null);

        Dialogs newDialog = Dialogs.newInstance(dialogId, interfaceLanguage, contentLanguage, year);

        newDialog.show(fragmentTransaction, Constants.DIALOG + dialogId);
    }

    /**
     * Dismisses the dialog shown under this id's tag. It does nothing if none is found.
     */
    void removeADialog(int dialogId){
        DialogFragment dialog = (DialogFragment)getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + dialogId);
        if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onDialogComplete(String year) {
        this.year = year;
        if(myref == null){
            myref = Paschalion.this;
        }
        MyAsyncTask process;
        process = new MyAsyncTask();
        process.execute();
    }

}
