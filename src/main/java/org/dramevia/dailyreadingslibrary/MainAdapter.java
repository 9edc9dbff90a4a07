/*
 * Gathers the content for a day's screens (readings with prokeimena, the fasting rule, saints,
 * movable feasts and fasts, prayers, glossary entries and parish listings) by running parsers over
 * feed URLs and keeping the results in fields that the package-level getters return. Callers run
 * one of the *_method calls and then read the getters for that group. hourly_method,
 * fasting_method and reading_method append to their lists, so repeated calls on one instance add
 * to them, while moving_method, general_method and saints_method replace their fields. Most
 * methods check Main's shared parse-error flag before filling anything. Localized text comes from
 * string resources looked up by a name prefix plus the language code strLang.
 */
package org.dramevia.dailyreadingslibrary;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.dramevia.dailyreadingslib.R;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses text for display using (parser classes):
 * [reading]
 * MainParser
 * TextCleaner
 * [feasts]
 * MovableParser
 * [fasting]
 * MainParser
 * [saints]
 * SaintsFeastsParser
 * MainParser
 * [general]
 * GeneralParser
 *
 */

@SuppressWarnings("ALL")
public class MainAdapter {

    private ArrayList<String> fastingArrLst = new ArrayList<>(); // Fasting rule for today
    private String strFastDesc = null;
    private String strSubDesc = null;
    /**
     * Fasting image code set by fasting_method: 0 none, 1 strict, 2 fish allowed, 3 dairy, eggs
     * and fish allowed, 4 wine and oil allowed. It stays null until fasting_method runs a branch.
     */
    private Integer intFastImage;
    private ArrayList<String> readingsArrLst = new ArrayList<>(); // All readings of day
    private ArrayList<String> selectionArrLst = new ArrayList<>();
    private ArrayList<String> prokArrLst = new ArrayList<>(); // Prokeimenon of the day
    private ArrayList<String> typeArrLst = new ArrayList<>(); // Reading type
    /**
     * Holds the prokeimenon array of the last reading URL that reading_method parsed, because each
     * URL in its loop overwrites it.
     */
    private String[] prok_array = null;
    private String[] title_array = null;
    private String[] publicURL_array = null;
    private String[] url_array = null;
    private String[] sfDate_array = null;
    /**
     * Index-aligned with sfURL_array and saint_array; filled from the listing feed in the "main"
     * and "search" modes of saints_method.
     */
    private String[] sfMoreInfo_array;
    private String[] saintPublicURL_array;
    private String[] sfURL_array = null;
    private String[] sfIcon_array = null;
    private String[] sfCopyright_array;
    private String[] sfBody_array;
    private String[] saint_array = null;
    /**
     * Single saint title, set only in the "langchange" and "finishsearch" modes of saints_method,
     * where saint_array is set to null instead.
     */
    private String strTitle = null;
    private ArrayList<String> prayerTag_array = new ArrayList<>();
    private ArrayList<String> prayerCopyright_array = new ArrayList<>(); // Prayer source
    private ArrayList<String> prayerText_array = new ArrayList<>(); // Prayer text
    private ArrayList<String> prayerNames_array = new ArrayList<>(); // Prayer title
    private ArrayList<String> feastDates_array = new ArrayList<>(); // Date for feasts and fasts
    private ArrayList<String> feastNames_array = new ArrayList<>(); // Feasts and fast names
    /**
     * Apostles' fast days as one string, taken from MovableParser by moving_method.
     */
    private String apostleFast;
    private ArrayList<String> glossaryorigin_array = new ArrayList<String>();
    private ArrayList<String> glossaryword_array = new ArrayList<String>();
    private ArrayList<String> glossarydefinition_array = new ArrayList<String>();
    private ArrayList<String> livetitle_array = new ArrayList<String>();
    private ArrayList<String> liveweb_array = new ArrayList<String>();
    private ArrayList<String> livelocation_array = new ArrayList<String>();
    private ArrayList<String> livetime_array = new ArrayList<String>();

    /**
     * Package-private constructor. Lists start empty, and most arrays and strings start null until
     * their method runs.
     */
    MainAdapter() {}

    /**
     * Retrieves the hourly web prayers and the prayers matching
     * the current time of day.
     *
     * @param mContext App context
     */
    void hourly_method(Context mContext) {

        // The same node name goes to both parsers. The web feed gives prayers shown at any hour,
        // and the second feed gives prayers tagged with a time slot.
        String strInside = "prayer";
        GeneralParser webParser = new GeneralParser(Constants.HOURLY_PRAYERS_URL, strInside, mContext);
        GeneralParser localParser = new GeneralParser(Constants.PRAYERS_URL, strInside, mContext);

        // Get hourly web prayer values
        ArrayList<String> arrName_pw = webParser.getHourlyPrayers_name();
        ArrayList<String> arrText_pw = webParser.getHourlyPrayers_text();
        ArrayList<String> arrCopy_pw = webParser.getHourlyPrayers_copyright();

        // Get time-of-day prayer values
        ArrayList<String> arrName_p = localParser.getPrayertitle();
        ArrayList<String> arrCopy_p = localParser.getPrayercopyright();
        ArrayList<String> arrText_p = localParser.getPrayertext();
        // These four lists are read with the same index i below, so they must line up entry for
        // entry.
        ArrayList<String> arrTime_p = localParser.getPrayertime();

        // Get time of day
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Calendar.getInstance uses the device's default time zone, so HOUR_OF_DAY is the local
        // hour from 0 to 23.
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        String strPrayerTime = Constants.NO_TIME;

        if (day == Calendar.SUNDAY) {
            strPrayerTime = Constants.TIME_SUNDAY;
        }

        // On other days the hour picks the slot: 0–6 and 10–11 are morning, 7–9, 12–14 and 17–19
        // are meal, 15–16 is afternoon and 20–23 is evening. The first three branches skip Sunday,
        // so a Sunday hour up to 11 keeps TIME_SUNDAY. From 12 on, a Sunday takes the same slot as
        // any other day, e.g. 13:00 on a Sunday gives TIME_MEAL.
        if ((hour >= 0 && hour <= 6) && (day != Calendar.SUNDAY)) {
            strPrayerTime = Constants.TIME_MORNING;
        } else if ((hour > 6 && hour <= 9 ) && (day != Calendar.SUNDAY)) {
            strPrayerTime = Constants.TIME_MEAL;
        } else if ((hour > 9 && hour <= 11 ) && (day != Calendar.SUNDAY)) {
                strPrayerTime = Constants.TIME_MORNING;
        } else if (hour > 11 && hour <= 14 ) {
            strPrayerTime = Constants.TIME_MEAL;
        } else if (hour > 14 && hour <= 16 ) {
            strPrayerTime = Constants.TIME_AFTERNOON;
        } else if (hour > 16 && hour < 20 ) {
            strPrayerTime = Constants.TIME_MEAL;
        } else if (hour >= 20 && hour <= 23 )  {
            strPrayerTime = Constants.TIME_EVENING;
        }

        // If Main's parse-error flag is set, nothing is added and the prayer lists keep their
        // earlier contents.
        if(!Main.getErrorParsing()) {

            // Display time-sensitive prayers
            for (int i = 0; i < arrTime_p.size(); i++) {
                // The match ignores letter case. Slot prayers are appended first and web prayers
                // after them. The fields are not cleared, so a second call adds a second copy. If
                // general_method ran first, the adds go into the list objects it stored.
                if (strPrayerTime.equalsIgnoreCase(arrTime_p.get(i))) {
                    prayerNames_array.add(arrName_p.get(i));
                    prayerText_array.add(arrText_p.get(i));
                    prayerCopyright_array.add(arrCopy_p.get(i));
                }
            }
            // Always display web prayers
            prayerNames_array.addAll(arrName_pw);
            prayerText_array.addAll(arrText_pw);
            prayerCopyright_array.addAll(arrCopy_pw);
        }
    }

    /**
     * Retrieves the fasting value
     * @param mContext App context
     */
    void fasting_method(Context mContext, String strURL, String strLang) {

        // Parse for fasting
        String strInside = "fasting";
        // Fasting nodes are read as children of this parent node in the feed at strURL.
        String strParent = "onlinechapel";

        MainParser fParser = new MainParser();

        // xmlParsing is given the URL, the parent node, the child node and the language, and
        // returns one string per matching child.
        String[] strFastingArray = fParser.xmlParsing(strURL, strParent, strInside,
                strLang);

        if (!Main.getErrorParsing()) {
            // A feed with no fasting node goes to the else branch below, which records "no fast".
            if (strFastingArray.length > 0) {
                // Each fasting entry adds one title to fastingArrLst. The description, subtitle
                // and image code are overwritten on each pass, so with two entries they come from
                // the second.
                for (String strFastingText : strFastingArray) {

                    // Reset for each entry, so a value from an earlier entry never remains. Every
                    // branch below sets the description, subtitle and image code again.
                    strFastDesc = null;
                    intFastImage = 0;

                    // A null entry is treated as "Fast Free". That matches none of the named
                    // rules, so it lands in the last branch.
                    if (strFastingText == null) {
                        strFastingText = "Fast Free";
                    }

                    // Trimmed so that surrounding whitespace does not stop the case-insensitive
                    // matches below.
                    strFastingText = strFastingText.trim();

                    // Each rule accepts its English label or a second literal written as Unicode
                    // escapes.
                    if (strFastingText.equalsIgnoreCase("Strict Fast") ||
                            strFastingText.equalsIgnoreCase("\u03be\u03b5\u03c1\u03bf\u03c6\u03b1\u03b3\u03af\u03b1 (\u03b1\u1f50\u03c3\u03c4\u03b7\u03c1\u03ae \u03bd\u03b7\u03c3\u03c4\u03b5\u03af\u03b1)")) {
                        // The resource name is a fixed prefix plus strLang, so each supported
                        // language needs its own string resource. getIdentifier returns 0 for a
                        // name that does not exist, and getString then throws
                        // Resources.NotFoundException.
                        fastingArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                                ("fast_strict_title_" + strLang, "string", mContext.getPackageName())));
                        strFastDesc = mContext.getString(mContext.getResources().getIdentifier
                                ("fast_strict_" + strLang, "string", mContext.getPackageName()));
                        // A strict fast has no separate detail text, so the description also
                        // serves as the subtitle.
                        strSubDesc = strFastDesc;
                        intFastImage = 1;

                    } else if (strFastingText.equalsIgnoreCase("Fast Day (Fish Allowed)") ||
                            strFastingText.equalsIgnoreCase("\u039a\u03b1\u03c4\u03ac\u03bb\u03c5\u03c3\u03b9\u03c2 \u1f30\u03c7\u03b8\u03cd\u03bf\u03c2")) {
                        // All three partial fasts share the fast_title_ resource and differ only
                        // in their description, detail and image code.
                        fastingArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                                ("fast_title_" + strLang, "string", mContext.getPackageName())));

                        strFastDesc = mContext.getString(mContext.getResources().getIdentifier
                                ("fast_fish_" + strLang, "string", mContext.getPackageName()));
                        strSubDesc = mContext.getString(mContext.getResources().getIdentifier
                                ("fast_fish_detail_" + strLang, "string", mContext.getPackageName()));
                        intFastImage = 2;

                    } else if (strFastingText.equalsIgnoreCase("Fast Day (Dairy, Eggs, and Fish Allowed)") ||
                            strFastingText.equalsIgnoreCase("\u1f08\u03c0\u03bf\u03c7\u03ae \u03ba\u03c1\u03ad\u03b1\u03c4\u03bf\u03c2")) {
                        fastingArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                                ("fast_title_" + strLang, "string", mContext.getPackageName())));

                        strFastDesc = mContext.getString(mContext.getResources().getIdentifier
                                ("fast_dairy_" + strLang, "string", mContext.getPackageName()));
                        strSubDesc = mContext.getString(mContext.getResources().getIdentifier
                                ("fast_dairy_detail_" + strLang, "string", mContext.getPackageName()));
                        intFastImage = 3;

                    } else if (strFastingText.equalsIgnoreCase("Fast Day (Wine and Oil Allowed)") ||
                            strFastingText.equalsIgnoreCase("\u039a\u03b1\u03c4\u03ac\u03bb\u03c5\u03c3\u03b9\u03c2 \u03bf\u1f34\u03bd\u03bf\u03c5 \u03ba\u03b1\u03af \u1f10\u03bb\u03b1\u03af\u03bf\u03c5")) {
                        fastingArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                                ("fast_title_" + strLang, "string", mContext.getPackageName())));

                        strFastDesc = mContext.getString(mContext.getResources().getIdentifier
                                ("fast_wine_" + strLang, "string", mContext.getPackageName()));
                        strSubDesc = mContext.getString(mContext.getResources().getIdentifier
                                ("fast_wine_detail_" + strLang, "string", mContext.getPackageName()));
                        intFastImage = 4;

                    } else {

                        // No fast if "Fast Free"
                        fastingArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                                ("fast_none_title_" + strLang, "string", mContext.getPackageName())));
                        strFastDesc = mContext.getString(mContext.getResources().getIdentifier
                                ("fast_none_" + strLang, "string", mContext.getPackageName()));
                        strSubDesc = strFastDesc;
                        intFastImage = 0;

                    }
                }
            } else {

                // If xml value not found, then no fast
                fastingArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                        ("fast_none_title_" + strLang, "string", mContext.getPackageName())));
                strFastDesc = mContext.getString(mContext.getResources().getIdentifier
                        ("fast_none_" + strLang, "string", mContext.getPackageName()));
                strSubDesc = strFastDesc;
                intFastImage = 0;
            }
        }
    }

    /**
     * Retrieves reading information and formats prokeimenon
     *
     * @param mContext Activity context
     */
    void reading_method(Context mContext, String strURL, String strLang, String strPage) {

        // These three arrays are index-aligned with prok_array for each reading URL.
        String[] prok_Prok_Mode_array = null;
        String[] prok_Prok_Psalm_array = null;
        String[] prok_Prok_Verse_array = null;

        String[] type_array = null;

        String[] body_array = null;

        String strInside = "translation";
        String strInside2 = "reading";

        MainParser readingsParser = new MainParser();

        // A null strPage throws here. A value other than "main" or "langchange" skips both
        // branches and reuses the url_array and title_array left by an earlier call.
        if (strPage.equals("main")) {

            // Retrieves title
            title_array = readingsParser.xmlParsing(strURL, strInside, "shorttitle", strLang);
            // Gets type
            type_array = readingsParser.xmlParsing(strURL, strInside2, "type", strLang);
            // Gets URL
            url_array = readingsParser.xmlParsing(strURL, strInside2, "url", strLang);
            // Gets public URL
            publicURL_array = readingsParser.xmlParsing(strURL, strInside2, "publicurl", strLang);

        } else if (strPage.equals("langchange")) {

            // Retrieve title
            title_array = null;
            // In "langchange" mode, strURL is the address of a single reading, so url_array holds
            // only that one URL. publicURL_array is not refreshed in this mode.
            ArrayList<String> a_urlList = new ArrayList<String>();
            String strParent = "onlinechapel";
            strInside = "type";

            // Here the type is read from the onlinechapel parent node instead of the reading node.
            type_array = readingsParser.xmlParsing(strURL, strParent, strInside, strLang);

            strInside = "shorttitle";
            title_array = readingsParser.xmlParsing(strURL, "translation", strInside, strLang);

            // Gets URL
            a_urlList.add(strURL);
            url_array = a_urlList.toArray(new String[a_urlList.size()]);
        }

        if(!Main.getErrorParsing()) {

            // Cleans the HTML
            TextCleaner doc_replace = new TextCleaner();

            // Each reading URL is fetched once for each field (body, prokeimenon, mode, psalm and
            // verse). All results are appended to the shared lists in URL order.
            for (String aUrl_array : url_array) {
                if (aUrl_array != null) {

                    // Gets body
                    body_array = readingsParser.xmlParsing(aUrl_array, "translation", "body", strLang);

                    // Gets prokeimenon
                    strInside = "translation";
                    prok_array = readingsParser.xmlParsing(aUrl_array, strInside, "prokprokeimenon", strLang);

                    // Gets prokeimenon mode
                    prok_Prok_Mode_array = readingsParser.xmlParsing(aUrl_array, strInside, "prokmode", strLang);

                    // Gets prokeimenon psalm
                    prok_Prok_Psalm_array = readingsParser.xmlParsing(aUrl_array, strInside, "prokpsalm", strLang);

                    // Gets prokeimenon verse
                    prok_Prok_Verse_array = readingsParser.xmlParsing(aUrl_array, strInside, "prokverse", strLang);

                    // Localizes the "Twelve Gospels" title
                    for (int j = 0; j < title_array.length; j++) {

                        String strTitle = "";
                        if (title_array[j] != null) {
                            strTitle = title_array[j];
                        }

                        if (strTitle.equalsIgnoreCase("Twelve Gospels")) {
                            title_array[j] = mContext.getString(mContext.getResources().getIdentifier
                                    ("reading_12gospels_" + strLang, "string", mContext.getPackageName()));
                            break;
                        }
                    }

                    // Null prokeimena are skipped. The mode, psalm and verse arrays are read at
                    // the same index j, so they must be at least as long as prok_array.
                    for (int j = 0; j < prok_array.length; j++) {
                        if (prok_array[j] != null) {

                            // If prok exists
                            String strPsalm = mContext.getString(mContext.getResources().getIdentifier
                                    ("prokeimenon_" + strLang, "string", mContext.getPackageName())) + ". "
                                    + setMode(prok_Prok_Mode_array[j], strLang, mContext) +
                                    ". " + prok_Prok_Psalm_array[j] + ". " + System.getProperty
                                    ("line.separator") + prok_array[j] + System.getProperty("line.separator")
                                    + prok_Prok_Verse_array[j];

                            prokArrLst.add(strPsalm);
                        }
                    }

                    // Null bodies are skipped, so readingsArrLst can hold fewer entries than there
                    // are body nodes.
                    for (String aBody_array : body_array) {
                        if (aBody_array != null) {

                            String strBody = doc_replace.cleanString(aBody_array);

                            readingsArrLst.add(strBody);

                        }
                    }
                }
            }

            // A null type array adds nothing. Null entries are skipped, so typeArrLst can be
            // shorter than type_array.
            if (type_array != null) {
                for (String aType_array : type_array) {
                    if (aType_array != null) {

                        // Trimmed and then passed through cleanString before the case-insensitive
                        // code match.
                        String strType = aType_array;
                        strType = strType.trim();
                        strType = doc_replace.cleanString(strType);

                        if (strType.equalsIgnoreCase("E")) {
                            // Epistle
                            typeArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                                    ("reading_epistle_" + strLang, "string", mContext.getPackageName())));

                        } else if (strType.equalsIgnoreCase("G") ||
                                strType.equalsIgnoreCase("12-g")) {
                            // Gospel
                            typeArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                                    ("reading_gospel_" + strLang, "string", mContext.getPackageName())));

                        } else if (strType.equalsIgnoreCase("OT")) {
                            // Old Testament
                            typeArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                                    ("reading_ot_" + strLang, "string", mContext.getPackageName())));

                        } else if (strType.equalsIgnoreCase("MG")) {
                            typeArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                                    ("reading_mg_" + strLang, "string", mContext.getPackageName())));

                        } else {
                            typeArrLst.add(mContext.getString(mContext.getResources().getIdentifier
                                    ("reading_none_" + strLang, "string", mContext.getPackageName())));
                        }
                    }
                }
            }
        }

    }

    /**
     * Sets tone for prokeimenon
     *
     * @param prok_Mode_string Numerical tone value
     * @return Tone name
     */
    private String setMode(String prok_Mode_string, String strLang, Context mContext) {

        // Any mode other than "1" through "8" leaves this empty. The mode string must not be null,
        // because equalsIgnoreCase is called on it.
        String strTone = "";

        // If prok exists
        if (prok_Mode_string.equalsIgnoreCase("1")) {
            strTone = mContext.getString(mContext.getResources().getIdentifier
                    ("first_tone_" + strLang, "string", mContext.getPackageName()));

        } else if (prok_Mode_string.equalsIgnoreCase("2")) {
            strTone = mContext.getString(mContext.getResources().getIdentifier
                    ("second_tone_" + strLang, "string", mContext.getPackageName()));

        } else if (prok_Mode_string.equalsIgnoreCase("3")) {
            strTone = mContext.getString(mContext.getResources().getIdentifier
                    ("third_tone_" + strLang, "string", mContext.getPackageName()));

        } else if (prok_Mode_string.equalsIgnoreCase("4")) {
            strTone = mContext.getString(mContext.getResources().getIdentifier
                    ("fourth_tone_" + strLang, "string", mContext.getPackageName()));

        } else if (prok_Mode_string.equalsIgnoreCase("5")) {
            strTone = mContext.getString(mContext.getResources().getIdentifier
                    ("plagal_first_tone_" + strLang, "string", mContext.getPackageName()));

        } else if (prok_Mode_string.equalsIgnoreCase("6")) {
            strTone = mContext.getString(mContext.getResources().getIdentifier
                    ("plagal_second_tone_" + strLang, "string", mContext.getPackageName()));

        } else if (prok_Mode_string.equalsIgnoreCase("7")) {
            strTone = mContext.getString(mContext.getResources().getIdentifier
                    ("grave_tone_" + strLang, "string", mContext.getPackageName()));

        } else if (prok_Mode_string.equalsIgnoreCase("8")) {
            strTone = mContext.getString(mContext.getResources().getIdentifier
                    ("plagal_fourth_tone_" + strLang, "string", mContext.getPackageName()));
        }

        return strTone;
    }

    /**
     * strPage selects the mode. A null value throws in the String switch, and a value that matches
     * no case does nothing. strNode names the node whose children hold each saint's fields.
     */
    void saints_method(Context mContext, String strURL, String strLang, String strNode, String strPage) {

        MainParser saintsParser = new MainParser();

        // Initial parsing
        switch (strPage) {
            case "main": {

                // Retrieves the content ID
                String[] arrContentID = saintsParser.xmlParsing(strURL, strNode,
                        "id", strLang);

                // Retrieves the URL
                sfURL_array = saintsParser.xmlParsing(strURL, strNode,
                        "url", strLang);

                // Retrieves moreinfo
                sfMoreInfo_array = saintsParser.xmlParsing(strURL, strNode,
                        "moreinfo", strLang);

                // Retrieves public URL
                saintPublicURL_array = saintsParser.xmlParsing(strURL, strNode,
                        "publicurl", strLang);

                // Clean malformed URLs
                int intSFURLCount;
                // A null URL array gives a count of zero, so the cleanup and the second parsing
                // both run no passes.
                if (sfURL_array == null) {
                    intSFURLCount = 0;
                } else {
                    intSFURLCount = sfURL_array.length;
                }
                String[] sfURLClean = new String[intSFURLCount];

                for (int k = 0; k < intSFURLCount; k++) {

                    String strURL2;

                    // A URL that is exactly the site root is rewritten into a per-saint page built
                    // from the content ID at the same index. If that ID is null, the root URL is
                    // kept. Every other URL is copied as it is.
                    if (sfURL_array[k].equalsIgnoreCase("http://onlinechapel.dramevia.org/")) {

                        strURL2 = sfURL_array[k];

                        if (arrContentID[k] != null) {
                            strURL2 = "http://onlinechapel.dramevia.org/saints.asp?contentid=" + arrContentID[k];
                        }

                    } else {
                        strURL2 = sfURL_array[k];
                    }
                    sfURLClean[k] = strURL2;
                }

                sfURL_array = sfURLClean;

                // The URL cleanup above runs even when the parse-error flag is set. Only the
                // per-saint fetches are skipped.
                if(!Main.getErrorParsing()) {

                    // Sets array length
                    sfIcon_array = new String[sfURL_array.length];
                    sfBody_array = new String[sfURL_array.length];
                    sfCopyright_array = new String[sfURL_array.length];
                    sfDate_array = new String[sfURL_array.length];
                    saint_array = new String[sfURL_array.length];

                    // Second parsing
                    for (int k = 0; k < sfURL_array.length; k++) {

                        // One SaintsFeastsParser per saint URL supplies the icon, body, title and
                        // date for that saint.
                        SaintsFeastsParser saintsParser2 = new SaintsFeastsParser(sfURL_array[k], strLang, mContext);

                        sfIcon_array[k] = saintsParser2.getIcon();
                        sfBody_array[k] = saintsParser2.assembleReading(strLang);
                        saint_array[k] = saintsParser2.getTitle();
                        sfDate_array[k] = saintsParser2.getDate();

                        if (!sfBody_array[k].equalsIgnoreCase("No additional information is available")) {
                            sfCopyright_array[k] = saintsParser2.assembleCopyright();
                        }
                    }
                }
            }
            break;
            case "search": {
                // In search mode the titles come from the listing feed, not from a per-saint
                // parser.
                saint_array = saintsParser.xmlParsing(strURL, strNode,
                        "title", strLang);

                // Retrieves the content ID
                String[] arrContentID = saintsParser.xmlParsing(strURL, strNode,
                        "id", strLang);

                // Retrieves the URL
                sfURL_array = saintsParser.xmlParsing(strURL, strNode,
                        "url", strLang);

                // Retrieves moreinfo
                sfMoreInfo_array = saintsParser.xmlParsing(strURL, strNode,
                        "moreinfo", strLang);

                // Retrieves public URL
                saintPublicURL_array = saintsParser.xmlParsing(strURL, strNode,
                        "publicurl", strLang);

                // Clean malformed URLs. A failed fetch gives no URL list, and so no saints.
                String[] sfURLClean = new String[sfURL_array == null ? 0 : sfURL_array.length];

                for (int k = 0; k < sfURLClean.length; k++) {

                    String strURL2;

                    if (sfURL_array[k].equalsIgnoreCase("http://onlinechapel.dramevia.org/")) {

                        strURL2 = sfURL_array[k];

                        if (arrContentID[k] != null) {
                            strURL2 = "http://onlinechapel.dramevia.org/saints.asp?contentid=" + arrContentID[k];
                        }

                    } else {
                        strURL2 = sfURL_array[k];
                    }
                    sfURLClean[k] = strURL2;
                }

                sfURL_array = sfURLClean;

                // Retrieves moreinfo
                sfMoreInfo_array = saintsParser.xmlParsing(strURL, strNode,
                        "moreinfo", strLang);

                // Retrieves public URL
                saintPublicURL_array = saintsParser.xmlParsing(strURL, strNode,
                        "publicurl", strLang);

                // Formatted date (saints)
                sfDate_array = saintsParser.xmlParsing(strURL, strNode,
                        "formatteddate", strLang);

            }
            break;
            case "langchange":
            case "finishsearch": {
                // In these modes strURL is a single saint's page. Its title goes to strTitle, and
                // saint_array is left null.
                saint_array = null;
                sfURL_array = null;
                ArrayList<String> a_urlList = new ArrayList<String>();

                // The loop runs exactly once, giving a one-element URL array.
                for (int i = 0; i < 1; i++) {
                    a_urlList.add(strURL);
                }
                sfURL_array = a_urlList.toArray(new String[a_urlList.size()]);

                // Sets array length
                sfIcon_array = new String[sfURL_array.length];
                sfBody_array = new String[sfURL_array.length];
                sfCopyright_array = new String[sfURL_array.length];
                sfDate_array = new String[sfURL_array.length];

                // Second parsing
                for (int k = 0; k < sfURL_array.length; k++) {

                    SaintsFeastsParser saintsParser2 = new SaintsFeastsParser(sfURL_array[k], strLang, mContext);

                    strTitle = saintsParser2.getTitle();
                    sfIcon_array[k] = saintsParser2.getIcon();
                    sfBody_array[k] = saintsParser2.assembleReading(strLang);
                    sfDate_array[k] = saintsParser2.getDate();

                    if (!sfBody_array[k].equalsIgnoreCase("No additional information is available")) {
                        sfCopyright_array[k] = saintsParser2.assembleCopyright();
                    }

                }
            }
            break;
        }

    }

    /**
     * Retrieves feast and fast information
     *
     * @param mContext App context
     */
    void moving_method(String strURL2, Context mContext, String strLang) {
        try {

            // The feed at strURL2 is parsed for movable feasts and fasts in the language strLang.
            MovableParser movableParser = new MovableParser();

            // Parse for Fasts and Feasts
            movableParser.xmlParsing(strURL2, strLang, mContext);

            // These assignments run only after a successful parse. After a parse or I/O exception,
            // the earlier lists and string are kept.
            feastNames_array = movableParser.getFeastNames();
            feastDates_array = movableParser.getFeastDates();
            apostleFast = movableParser.getApostleFastDays();

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    void general_method(String strURL, String strPage, Context mContext) {

        // strPage is both the node name given to GeneralParser and the selector below, compared
        // without regard to case. A value other than "prayer", "entry" or "parish" stores nothing.
        GeneralParser generalParser = new GeneralParser(strURL, strPage, mContext);

        if (strPage.equalsIgnoreCase("prayer")) {

            // These assignments replace the prayer lists, unlike hourly_method, which appends to
            // them.
            prayerNames_array = generalParser.getPrayertitle();
            prayerCopyright_array = generalParser.getPrayercopyright();
            prayerText_array = generalParser.getPrayertext();
            prayerTag_array = generalParser.getPrayertag();

        } else if (strPage.equalsIgnoreCase("entry")) {

            glossaryword_array = generalParser.getGlossaryWord();
            glossaryorigin_array = generalParser.getGlossaryOrigin();
            glossarydefinition_array = generalParser.getGlossaryDef();

        } else if (strPage.equalsIgnoreCase("parish")) {

            livetitle_array = generalParser.getLiveTitle();
            livelocation_array = generalParser.getLiveLocation();
            liveweb_array = generalParser.getLiveWeb();
            livetime_array = generalParser.getLiveTime();

        }
    }

    /**
     * The getters return the fields themselves, so a caller that changes a returned list or array
     * also changes this adapter's state.
     */
    ArrayList<String> getLiveTitle() {
        return livetitle_array;
    }

    ArrayList<String> getLiveLocation() {
        return livelocation_array;
    }

    ArrayList<String> getLiveWeb() {
        return liveweb_array;
    }

    ArrayList<String> getLiveTime() {
        return livetime_array;
    }

    ArrayList<String> getGlossaryOrigin() {
        return glossaryorigin_array;
    }

    ArrayList<String> getGlossaryWord() {
        return glossaryword_array;
    }

    ArrayList<String> getGlossaryDefn() {
        return glossarydefinition_array;
    }

    ArrayList<String> getPrayerTag() {
        return prayerTag_array;
    }

    ArrayList<String> getPrayerCopy() {
        return prayerCopyright_array;
    }

    ArrayList<String> getPrayerText() {
        return prayerText_array;
    }

    ArrayList<String> getPrayerName() {
        return prayerNames_array;
    }

    ArrayList<String> getFeastDates() {
        return feastDates_array;
    }

    ArrayList<String> getFeastNames() {
        return feastNames_array;
    }

    /**
     * Images are assigned by position and must follow the order of feasts in the feed: slots 0 to
     * 15 in that order. Several positions reuse the feasts_souls image.
     */
    int[] getImageID() {

        // One image per movable feast, in feed order
        int[] imageID = new int[feastNames_array.size()];
        imageID[0] = R.drawable.feasts_triodion;
        imageID[1] = R.drawable.feasts_souls;
        imageID[2] = R.drawable.feasts_meatfare;
        imageID[3] = R.drawable.feasts_souls;
        imageID[4] = R.drawable.feasts_cheesefare;
        imageID[5] = R.drawable.feasts_lent;
        imageID[6] = R.drawable.feasts_souls;
        imageID[7] = R.drawable.feasts_orthodoxy;
        imageID[8] = R.drawable.feasts_lazarus;
        imageID[9] = R.drawable.feasts_palm;
        imageID[10] = R.drawable.feasts_holyfriday;
        imageID[11] = R.drawable.feasts_pascha;
        imageID[12] = R.drawable.feasts_ascension;
        imageID[13] = R.drawable.feasts_souls;
        imageID[14] = R.drawable.feasts_pentecost;
        imageID[15] = R.drawable.feasts_apostles;
        return imageID;

    }

    String getApostlesFast() {
        return apostleFast;
    }

    ArrayList<String> getFasting() {
        return fastingArrLst;
    }

    /**
     * Returns the code set by fasting_method: 0 to 4, or null if no branch has run.
     */
    Integer getFastingImage() {
        return intFastImage;
    }

    /**
     * Holds the description from the last fasting entry processed. It stays null if parsing failed
     * before any entry.
     */
    String getFastingDescription() {
        return strFastDesc;
    }

    String getFastingSubTitle() {
        return strSubDesc;
    }

    ArrayList<String> getReadingBody() {
        return readingsArrLst;
    }

    ArrayList<String> getReadingSelection() {
        return selectionArrLst;
    }

    ArrayList<String> getProkeimenon() {
        return prokArrLst;
    }

    ArrayList<String> getReadingType() {
        return typeArrLst;
    }

    /**
     * Returns only the prokeimenon array of the last reading URL parsed.
     */
    String[] getProkeimenonArray() {
        return prok_array;
    }

    String[] getReadingTitle() {
        // Any "Twelve Gospels" title in this array has already been replaced by its localized
        // resource.
        return title_array;
    }

    String[] getReadingPublicURL() {
        return publicURL_array;
    }

    String[] getURL() {
        return url_array;
    }

    String[] getSaintsDate() {
        return sfDate_array;
    }

    String[] getSaintsURL() {
        return sfURL_array;
    }

    String[] getSaintsIcon() { return sfIcon_array; }

    String[] getSaintsCopy() { return sfCopyright_array; }

    String[] getSaintsBody() { return sfBody_array; }

    String[] getSaintsTitle() {
        return saint_array;
    }

    String[] getSaintsMoreInfo() {
        return sfMoreInfo_array;
    }

    String[] getSaintPublicURL() {
        return saintPublicURL_array;
    }

    /**
     * Set only by saints_method in the "langchange" and "finishsearch" modes.
     */
    String getSaintTitle() {
        return strTitle;
    }
}
