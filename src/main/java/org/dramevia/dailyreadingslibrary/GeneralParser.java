/*
 * Downloads the XML document at the URL given to the constructor. For each element named Root, it
 * walks that element's direct children and appends their text to list fields according to the
 * feed: regular or hourly prayers, glossary entries ("entry"), or live feeds ("parish"). All
 * parsing happens in the constructor, and the getters hand back those same lists afterwards.
 * Preferences decide lite filtering for regular prayers, and the current hour decides which hourly
 * prayers are kept. Failures are printed, and any exception during the walk stops it, leaving the
 * lists with what was added so far.
 */
package org.dramevia.dailyreadingslibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class GeneralParser
{

    /**
     * These five lists grow together, one element per accepted prayer, so index i in each
     * describes the same prayer.
     */
    private ArrayList<String> tag = new ArrayList<String>();
    private ArrayList<String> time = new ArrayList<String>();
    private ArrayList<String> text = new ArrayList<String>();
    private ArrayList<String> copyright = new ArrayList<String>();
    private ArrayList<String> title = new ArrayList<String>();
    /**
     * Word, origin and def are appended separately as their child elements appear. They stay
     * aligned only if every entry has exactly one of each.
     */
    private ArrayList<String> word = new ArrayList<String>();
    private ArrayList<String> origin = new ArrayList<String>();
    private ArrayList<String> def = new ArrayList<String>();

    /**
     * These live-feed lists are also appended per child element and align only if each parish has
     * one of each.
     */
    private ArrayList<String> liveTitle = new ArrayList<String>();
    private ArrayList<String> liveWeb = new ArrayList<String>();
    private ArrayList<String> liveTime = new ArrayList<String>();
    private ArrayList<String> liveLocation = new ArrayList<String>();

    private ArrayList<String> prayers_hourly_name = new ArrayList<String>();
    private ArrayList<String> prayers_hourly_text = new ArrayList<String>();
    private ArrayList<String> prayers_hourly_copyright = new ArrayList<String>();


    GeneralParser(String QueryServer, String Root, Context context)
    {
        xmlParsing(QueryServer, Root, context);

    }

    private void xmlParsing(String QueryServer, String Root, Context context) {

        URL inURL;
        DocumentBuilderFactory dbf;
        DocumentBuilder db = null;

        Document doc = null;

        //Get App Type
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // When no app type is stored, the lite type is assumed.
        String appType = settings.getString(Constants.APP_TYPE, Constants.APP_LITE);

        //Get time/date info for the prayer section:
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Every app type other than APP_PLUS is treated as lite.
        boolean lite = true;
        if(appType.equals(Constants.APP_PLUS))
        {
            lite = false;
        }

        try {
            inURL = new URL(QueryServer);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // With a null URL, openStream below throws a NullPointerException, which neither of
            // the following catches handles.
            inURL = null;
        }

        dbf = DocumentBuilderFactory.newInstance();
        //Refuse DOCTYPE declarations so remote documents cannot pull in external entities
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // If the parser does not support the feature, the error is only printed and parsing
            // goes on without it.
            e.printStackTrace();
        }
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            db = null;
        }
        try {
            // If parsing fails, doc stays null. The getElementsByTagName call below then throws,
            // and the final catch prints it, so every list stays empty.
            doc = db.parse(new InputSource(inURL.openStream()));
            // normalize merges adjacent text nodes, so the getFirstChild().getNodeValue() calls
            // below see an element's whole text.
            doc.getDocumentElement().normalize();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            //Parse the xml based on Query String
            NodeList list = doc.getElementsByTagName(Root);

            for (int i = 0; i < list.getLength(); i++) {

                // Only direct children are visited. Whitespace text nodes among them are named
                // "#text" and match no branch.
                NodeList children = list.item(i).getChildNodes();

                // These accumulators start fresh for each Root element, and the prayer branches
                // reset them again after each entry they close.
                String tagX="", timeX="", copyrightX = "", titleX= "", liteFlag="";

                //INIT VALUES FOR PRAYERS
                int etime = 99;
                int shour = 99;
                String hourlyText = "";
                String name = "";
                String preloadedCopyright = "";
                //END INIT VALUES.

                for (int j = 0; j < children.getLength(); j++) {

                    Node n = children.item(j);

                    String nodeName = n.getNodeName();

                    if (Root.equalsIgnoreCase("prayer") && QueryServer.equalsIgnoreCase(Constants.HOURLY_PRAYERS_URL))
                    {
                        //Hourly prayers: the copyright element closes an entry
                        if (nodeName.equalsIgnoreCase("copyright"))
                        {
                            if (!n.getTextContent().isEmpty() && !n.getTextContent().equals("")) {
                                preloadedCopyright = n.getTextContent();
                            }
                            else {
                                preloadedCopyright = "";
                            }

                            // The bounds are inclusive. With a start of 6 and an end of 11, hours
                            // 6 through 11 keep the entry and hour 12 skips it. A skipped entry's
                            // values are not reset, so the next entry's elements overwrite them.
                            if ((hour >= shour && hour <= etime))
                            {
                                prayers_hourly_name.add(name);
                                prayers_hourly_text.add(hourlyText);

                                if (preloadedCopyright == null)
                                {
                                    prayers_hourly_copyright.add("");
                                }
                                else
                                {
                                    prayers_hourly_copyright.add(preloadedCopyright);
                                }

                                name = "";
                                hourlyText = "";
                                preloadedCopyright = "";
                                etime = 99;
                                shour = 99;

                            }
                        }
                        else if (nodeName.equalsIgnoreCase("body")) {
                            // An empty element has no first child, so this and the similar reads
                            // below throw, and the outer catch ends the whole walk.
                            hourlyText = n.getFirstChild().getNodeValue();
                        }
                        else if (nodeName.equalsIgnoreCase("endtime")) {
                            // A non-numeric time throws NumberFormatException, which also ends the
                            // walk in the outer catch.
                            etime = Integer.parseInt(n.getFirstChild().getNodeValue());
                        }
                        else if (nodeName.equalsIgnoreCase("starttime")) {
                            shour = Integer.parseInt(n.getFirstChild().getNodeValue());
                        }
                        else if (nodeName.equalsIgnoreCase("name")) {
                            name = n.getFirstChild().getNodeValue();
                        }
                    }
                    else if (Root.equalsIgnoreCase("prayer") && QueryServer.equalsIgnoreCase(Constants.PRAYERS_URL)) {

                        if (nodeName.equalsIgnoreCase("text")) {

                            if (!lite || (lite && liteFlag.equalsIgnoreCase(Constants.YES))) {
                                title.add(titleX);
                                tag.add(tagX);
                                time.add(timeX);
                                copyright.add(copyrightX);
                                text.add(n.getTextContent());
                            }
                            titleX = "";
                            tagX = "";
                            copyrightX = "";
                            liteFlag = "";
                            timeX = "";

                        } else if (nodeName.equalsIgnoreCase("title")) {

                            titleX = n.getFirstChild().getNodeValue();
                        } else if (nodeName.equalsIgnoreCase("tag")) {

                            tagX = n.getFirstChild().getNodeValue();
                        }
                        else if (nodeName.equalsIgnoreCase("time")) {
                            timeX = n.getFirstChild().getNodeValue();
                        }
                        else if (nodeName.equalsIgnoreCase("copyright")) {
                            // getTextContent joins all descendant text, and trimming drops
                            // surrounding whitespace.
                            copyrightX = n.getTextContent();
                            copyrightX = copyrightX.trim();
                        }
                        else if (nodeName.equalsIgnoreCase("lite")) {
                            liteFlag = n.getFirstChild().getNodeValue();
                        }
                    }
                    //Glossary
                    else if (Root.equalsIgnoreCase("entry")) {

                        if(nodeName.equalsIgnoreCase("word")) {
                            word.add(n.getFirstChild().getNodeValue());
                        }
                        else if(nodeName.equalsIgnoreCase("origin")) {

                            // An empty origin is stored as Constants.NIL, so the origin list still
                            // gets one element for that entry.
                            if(n.getTextContent().isEmpty() || n.getTextContent().equals(""))
                            {
                                origin.add(Constants.NIL);
                            }
                            else {
                                origin.add(n.getFirstChild().getNodeValue());
                            }
                        }
                        else if(nodeName.equalsIgnoreCase("definition")) {
                            def.add(n.getFirstChild().getNodeValue());
                        }

                    }
                    //Live feeds
                    else if (Root.equalsIgnoreCase("parish")){

                        if (nodeName.equalsIgnoreCase("name")) {
                            liveTitle.add(n.getFirstChild().getNodeValue());
                        } else if (nodeName.equalsIgnoreCase("location")) {
                            liveLocation.add(n.getFirstChild().getNodeValue());
                        } else if (nodeName.equalsIgnoreCase("website")) {
                            liveWeb.add(n.getFirstChild().getNodeValue());
                        }
                        else if (nodeName.equalsIgnoreCase("timezone")) {
                            liveTime.add(n.getFirstChild().getNodeValue());
                        }
                    }

                }

            }
        } catch (Exception e) {
            // Any runtime error during the walk lands here and ends parsing for every remaining
            // element.
            System.out.println("General Parser Exception for root: "+Root+". With error = "+e);
        }
    }

    /**
     * The getters return the internal lists themselves, so a caller's changes affect what later
     * calls see.
     */
    ArrayList<String> getPrayertitle(){
        return title;
    }
    ArrayList<String> getPrayertext(){
        return text;
    }

    ArrayList<String> getPrayertag(){
        return tag;
    }

    ArrayList<String> getPrayercopyright(){
        return copyright;
    }

    ArrayList<String> getPrayertime(){
        return time;
    }

    //for glossary
    ArrayList<String> getGlossaryWord(){
        return word;
    }

    ArrayList<String> getGlossaryOrigin(){
        return origin;
    }

    ArrayList<String> getGlossaryDef(){
        return def;
    }

    //For liveFeeds
    ArrayList<String> getLiveTitle(){
        return liveTitle;
    }

    ArrayList<String> getLiveLocation(){
        return liveLocation;
    }

    ArrayList<String> getLiveWeb(){
        return liveWeb;
    }

    ArrayList<String> getLiveTime() {
        return liveTime;
    }

   //For Hourly Prayers

    ArrayList<String> getHourlyPrayers_name(){
        return prayers_hourly_name;
    }

    ArrayList<String> getHourlyPrayers_text(){
        return prayers_hourly_text;
    }
    ArrayList<String> getHourlyPrayers_copyright() { return prayers_hourly_copyright; }

   //End Hourly Prayers

}
