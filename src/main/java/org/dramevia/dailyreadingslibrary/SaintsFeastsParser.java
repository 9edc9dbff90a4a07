package org.dramevia.dailyreadingslibrary;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds one parsed feed. A new instance is needed for each URL or language, because parsing
 * happens only in the constructor.
 */
class SaintsFeastsParser {

    /**
     * Set only from title elements met before the first icons element, so it usually comes from
     * the first saintfeast entry.
     */
    private String strtitle;
    /**
     * Raw text of the last reading body whose language matches contentLang. It is left as it
     * stands until `assembleReading` cleans it.
     */
    private String strRead;
    private String strIcon;
    private String strReadCopy = null, strApolyCopy = null, strKonCopy = null, hymnType;
    /**
     * `strFullApoly` and `strFullKon` collect HTML blocks and stay null until their first hymn is
     * added. `alreadyHaveHymn` holds the heading plus text of the last hymn appended, and is
     * shared by both hymn types.
     */
    private String strApolyTitle, strKonTitle, strApoly, strKon, strFullKon, strFullApoly,
            strShortApolyTitle, strShortKonTitle,
            strFullKonCopy, strFullApolyCopy, strIconCopy, alreadyHaveHymn;
    /**
     * Raw displaydate text, or null when it is absent or empty; `assembleReading` branches on that
     * null.
     */
    private String strDisplayDate;
    private Context mycontext;
    private String contentLang;


    /**
     * Appends "&language=" plus the language code, so the given URL must already carry a query
     * string. For example, "...?day=5" becomes "...?day=5&language=en".
     */
    SaintsFeastsParser(String saintsFeastsUrl, String contentLang, Context context) {

        mycontext = context;
        this.contentLang = contentLang;

        String saintsUrl = saintsFeastsUrl + "&language=" + contentLang;
        saintsParsing(saintsUrl, contentLang);
    }

    /**
     * Each setup stage catches and prints its own exception and carries on. Any exception during
     * the tree walk is caught by the outer handler, which keeps whatever fields were already set.
     */
    private void saintsParsing(String saintFeastUrl, String contentLang) {

        this.contentLang = contentLang;

        URL url = null;
        try {
            url = new URL(saintFeastUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Keep external entities from being resolved where the parser supports it
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document doc = null;
        try {
            doc = db.parse(new InputSource(url.openStream()));
            // Merges adjacent text nodes, so that every later `getFirstChild().getNodeValue()`
            // returns an element's whole text rather than a fragment.
            doc.getDocumentElement().normalize();

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {

            // Stays 0 until the first icons element has been handled; while it is 0, title and
            // displaydate are still captured.
            int icon = 0;
            NodeList nodeList = doc.getElementsByTagName("saintfeast");
            for (int j = 0; j < nodeList.getLength(); j++) {

                Node firstNode = nodeList.item(j);
                NodeList nodeChildren = firstNode.getChildNodes();
                // Child lists also contain whitespace text nodes named "#text"; these match none
                // of the tag names, so they are passed over.
                for (int k = 0; k < nodeChildren.getLength(); k++) {
                    Node innerNode = nodeChildren.item(k);

                    String nodeName = innerNode.getNodeName();

                    if (icon == 0) {
                        if (nodeName.equalsIgnoreCase("title")) {
                            strtitle = nodeChildren.item(k).getFirstChild().getNodeValue();
                        }

                        // An empty displaydate element has no first child, so the call throws; the
                        // catch leaves `strDisplayDate` null.
                        if (nodeName.equalsIgnoreCase("displaydate")) {
                            try {
                                strDisplayDate = nodeChildren.item(k).getFirstChild().getNodeValue();
                            } catch (Exception e) {
                                System.out.println("Exception in SaintsFeastsparser: " + e);
                            }
                        }
                    }

                    if (nodeName.equalsIgnoreCase("icons")) {

                        NodeList iconsNodes = innerNode.getChildNodes();
                        for (int m = 0; m < iconsNodes.getLength(); m++) {
                            Node iconsInnerNode = iconsNodes.item(m);

                            NodeList iconChildren = iconsInnerNode.getChildNodes();

                            boolean checkCopy = true;
                            int l;
                            boolean copyright = false;
                            for (l = 0; l < iconChildren.getLength(); l++) {

                                Node iconChild = iconChildren.item(l);
                                String iconNodeName = iconChild.getNodeName();

                                // Sometimes we get the All Saint icon so ignore it
                                if (iconNodeName.equalsIgnoreCase("filepath")) {

                                    String textFromPath = iconChild.getFirstChild().getNodeValue();

                                    // strtitle is equal to All Saints if we get all saints
                                    checkCopy = !(textFromPath.equalsIgnoreCase("SMALL/ALLSAINT.JPG") && !strtitle.equalsIgnoreCase("All Saints"));
                                } else if (iconNodeName.equalsIgnoreCase("url")) {
                                    if (checkCopy) {

                                        // Every accepted url overwrites the previous one, so the
                                        // last accepted icon in the feed wins. A url that comes
                                        // before any filepath is accepted, because `checkCopy`
                                        // starts out true.
                                        setIcon(iconChild.getFirstChild().getNodeValue());
                                        copyright = true;
                                    }
                                } else if (iconNodeName.equalsIgnoreCase("copyright")) {
                                    if (checkCopy && copyright) {
                                        String copy = iconChild.getFirstChild().getNodeValue();
                                        if (copy != null) {
                                            strIconCopy = copy;
                                        }
                                    }
                                }
                            }
                        }
                        // Set after the whole icons block, so title and date elements that come
                        // after it in this or later entries are ignored.
                        icon = 1;
                    } else if (nodeName.equalsIgnoreCase("readings")) {

                        strReadCopy = null;
                        NodeList readingsNodes = innerNode.getChildNodes();
                        for (int m = 0; m < readingsNodes.getLength(); m++) {
                            Node readingsInnerNode = readingsNodes.item(m);

                            // Children without an xml:lang attribute count as English. The
                            // case-insensitive comparison lets them match a contentLang of "en".
                            String inLang = "EN";
                            if (readingsInnerNode instanceof Element) {
                                Element e = (Element) readingsInnerNode;
                                if (e.hasAttribute("xml:lang")) {
                                    inLang = e.getAttribute("xml:lang");
                                }
                            }

                            NodeList bodyChildren = readingsInnerNode.getChildNodes();

                            if (inLang.equalsIgnoreCase(contentLang)) {
                                for (int l = 0; l < bodyChildren.getLength(); l++) {

                                    Node bodyChild = bodyChildren.item(l);
                                    String bodyNodeName = bodyChild.getNodeName();


                                    if (bodyNodeName.equalsIgnoreCase("body")) {
                                        strRead = bodyChild.getFirstChild().getNodeValue();

                                    } else if (bodyNodeName.equalsIgnoreCase("copyright")) {
                                        try {
                                            String copy = bodyChild.getFirstChild().getNodeValue();
                                            if (copy != null) {
                                                strReadCopy = copy;
                                            } else {
                                                strReadCopy = null;
                                            }
                                        } catch (Exception e) {
                                            System.out.println("Reading Copyright is Null = " + e);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (nodeName.equalsIgnoreCase("hymns")) {

                        // Each hymn child is expected to list its type before its title,
                        // shorttitle and translation, because those branches read `hymnType` as it
                        // was last set.
                        NodeList hymnsNodes = innerNode.getChildNodes();
                        for (int m = 0; m < hymnsNodes.getLength(); m++) {
                            Node hymnsInnerNode = hymnsNodes.item(m);

                            NodeList hymnChildren = hymnsInnerNode.getChildNodes();

                            int l;

                            for (l = 0; l < hymnChildren.getLength(); l++) {
                                Node hymnChild = hymnChildren.item(l);
                                String hymnNodeName = hymnChild.getNodeName();


                                if (hymnNodeName.equalsIgnoreCase("type")) {
                                    hymnType = hymnChild.getFirstChild().getNodeValue();
                                } else if (hymnNodeName.equalsIgnoreCase("title")) {
                                    String title = hymnChild.getFirstChild().getNodeValue();
                                    if (hymnType.equalsIgnoreCase("apolytikion")) {
                                        // Replaced by a localized generic heading for Greek and
                                        // Arabic, or kept as the feed title otherwise (see
                                        // `getHymnType`). Titles of any other type are dropped.
                                        strApolyTitle = getHymnType(title);
                                    } else if (hymnType.equalsIgnoreCase("kontakion")) {
                                        strKonTitle = getHymnType(title);
                                    }
                                } else if (hymnNodeName.equalsIgnoreCase("shorttitle")) {
                                    String title = hymnChild.getFirstChild().getNodeValue();
                                    if (hymnType.equalsIgnoreCase("apolytikion")) {
                                        strShortApolyTitle = title;
                                    } else if (hymnType.equalsIgnoreCase("kontakion")) {
                                        strShortKonTitle = title;
                                    }
                                } else if (hymnNodeName.equalsIgnoreCase("translation")) {
                                    NodeList translationChildren = hymnChild.getChildNodes();

                                    String inLang = "EN";
                                    if (hymnChild instanceof Element) {
                                        Element e = (Element) hymnChild;
                                        if (e.hasAttribute("xml:lang")) {
                                            inLang = e.getAttribute("xml:lang");
                                        }
                                    }


                                    if (inLang.equalsIgnoreCase(contentLang)) {
                                        for (int o = 0; o < translationChildren.getLength(); o++) {

                                            Node translationChild = translationChildren.item(o);

                                            String translationNodeName = translationChild.getNodeName();
                                            if (translationNodeName.equalsIgnoreCase("body")) {
                                                String text = translationChild.getFirstChild().getNodeValue();
                                                if (hymnType.equalsIgnoreCase("apolytikion")) {
                                                    strApoly = text;

                                                } else if (hymnType.equalsIgnoreCase("kontakion")) {
                                                    strKon = text;

                                                }
                                            } else if (translationNodeName.equalsIgnoreCase("copyright")) {

                                                String copy = translationChild.getFirstChild().getNodeValue();
                                                if (hymnType.equalsIgnoreCase("apolytikion")) {
                                                    strApolyCopy = copy;
                                                    putTogetherHymns(strApoly, strApolyTitle, strShortApolyTitle, strApolyCopy, "apolytikion");


                                                } else if (hymnType.equalsIgnoreCase("kontakion")) {
                                                    strKonCopy = copy;
                                                    putTogetherHymns(strKon, strKonTitle, strShortKonTitle, strKonCopy, "kontakion");

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception ex) {
            System.out.println("Saints/Feasts Parser Exception = " + ex);
        }
    }

    /**
     * A hymn is skipped only when both its heading and its text repeat the last one taken: Greek and
     * Arabic headings are the same for every apolytikion or kontakion.
     */
    private void putTogetherHymns(String hymn, String apTitle, String shortApTitle, String copy, String type) {
        TextCleaner tC = new TextCleaner();

        if (type.equalsIgnoreCase("apolytikion")) {
            if (strFullApoly == null) {
                strFullApoly = "<h4>" + apTitle + "</h4><p>" + tC.cleanString(hymn) + "</p>";
                strFullApolyCopy = shortApTitle + " © " + tC.cleanString(copy);
                alreadyHaveHymn = apTitle + hymn;
            } else {
                if (!alreadyHaveHymn.equalsIgnoreCase(apTitle + hymn)) {
                    strFullApoly = strFullApoly + "<h4>" + apTitle + "</h4><p>" + tC.cleanString(hymn) + "</p>";
                    strFullApolyCopy = strFullApolyCopy + "<br /><br />" + shortApTitle + " © " + tC.cleanString(copy);
                    alreadyHaveHymn = apTitle + hymn;
                }
            }
        } else if (type.equalsIgnoreCase("kontakion")) {
            if (strFullKon == null) {
                strFullKon = "<h4>" + apTitle + "</h4><p>" + tC.cleanString(hymn) + "</p>";
                strFullKonCopy = shortApTitle + " © " + tC.cleanString(copy);
                alreadyHaveHymn = apTitle + hymn;
            } else {
                if (!alreadyHaveHymn.equalsIgnoreCase(apTitle + hymn)) {
                    strFullKon = strFullKon + "<h4>" + apTitle + "</h4><p>" + tC.cleanString(hymn) + "</p>";
                    strFullKonCopy = strFullKonCopy + "<br /><br />" + shortApTitle + " © " + tC.cleanString(copy);
                    alreadyHaveHymn = apTitle + hymn;
                }
            }
        }
    }


    /**
     * Joins the cleaned reading, the apolytikia block, a break when both hymn blocks exist, and
     * the kontakia block. The hymn blocks were already cleaned in `putTogetherHymns`. `name` only
     * selects the fallback string resources.
     */
    String assembleReading(String name) {

        TextCleaner tC = new TextCleaner();

        String fullReading = "";

        if (strRead != null) {
            fullReading = fullReading + tC.cleanString(strRead);
        }

        if (strFullApoly != null) {
            fullReading = fullReading + strFullApoly;
        }

        if (strFullApoly != null && strFullKon != null) {
            fullReading = fullReading + "<br /><br />";
        }

        if (strFullKon != null) {
            fullReading = fullReading + strFullKon;
        }
        // Nothing usable was parsed. Without a date, only the first fallback resource is returned.
        // With a date, a sentence is built, for example name "en" reads saint_gen_info1_en,
        // saint_gen_info2_en and saint_gen_info3_en around the title and the reformatted date.
        if (fullReading.equalsIgnoreCase("")) {
            if (strDisplayDate == null && mycontext != null) {
                return mycontext.getString(mycontext.getResources().getIdentifier("saint_gen_info1_" + name, "string", mycontext.getPackageName()));
            }

            SharedMethods sM = new SharedMethods(strDisplayDate, name, mycontext);
            int string1 = mycontext.getResources().getIdentifier("saint_gen_info1_" + name, "string", mycontext.getPackageName());
            int string2 = mycontext.getResources().getIdentifier("saint_gen_info2_" + name, "string", mycontext.getPackageName());
            int string3 = mycontext.getResources().getIdentifier("saint_gen_info3_" + name, "string", mycontext.getPackageName());

            fullReading = mycontext.getString(string1) + " " + mycontext.getString(string2) + " " + strtitle + " " + mycontext.getString(string3) + " " + sM.getNewDateStr() + ".";
        }


        return fullReading;

    }

    String assembleCopyright() {
        TextCleaner tC = new TextCleaner();

        String fullCopyright = "";
        if (contentLang.equals("en")) {

            if (strReadCopy != null || strApolyCopy != null || strKonCopy != null) {
                fullCopyright = fullCopyright + "\n\n";
                fullCopyright = fullCopyright + mycontext.getString(mycontext.getResources().getIdentifier("saint_copyright_" + contentLang, "string", mycontext.getPackageName()));

                fullCopyright = fullCopyright + "\n\n";
            }

            if (strReadCopy != null) {
                fullCopyright = fullCopyright + "Reading © " + tC.cleanString(strReadCopy) + "\n\n";

            }

            if (strFullApolyCopy != null && !strApolyCopy.equalsIgnoreCase("greek"))
                fullCopyright = fullCopyright + strFullApolyCopy;

            // Adds a gap only when both the apolytikion and kontakion lists are actually shown.
            if (strApolyCopy != null && !strApolyCopy.equalsIgnoreCase("greek") && strFullKonCopy != null && !strKonCopy.equalsIgnoreCase("greek"))
                fullCopyright = fullCopyright + "\n\n";

            if (strFullKonCopy != null && !strKonCopy.equalsIgnoreCase("greek"))
                fullCopyright = fullCopyright + strFullKonCopy;

            if (strIconCopy != null) {
                if (strIconCopy.contains("Skete")) {
                    fullCopyright = fullCopyright + "\n\n";
                    fullCopyright = fullCopyright + mycontext.getString(mycontext.getResources().getIdentifier("saint_copyright_isaac_" + contentLang, "string", mycontext.getPackageName()));
                } else
                    fullCopyright = fullCopyright + "\n\nIcon © " + strIconCopy + "\n\n";

            }

        } else {
            if (strIconCopy != null) {
                fullCopyright = fullCopyright + "\n\n";
                fullCopyright = fullCopyright + mycontext.getString(mycontext.getResources().getIdentifier("saint_copyright_" + contentLang, "string", mycontext.getPackageName()));

                if (strIconCopy.contains("Skete")) {
                    fullCopyright = fullCopyright + "\n\n";
                    fullCopyright = fullCopyright + mycontext.getString(mycontext.getResources().getIdentifier("saint_copyright_isaac_" + contentLang, "string", mycontext.getPackageName()));
                } else
                    fullCopyright = fullCopyright + "\n\nIcon © " + strIconCopy + "\n\n";


            }
        }

        return fullCopyright;
    }

    /**
     * The more specific phrases are tested first, because a plain "apolytikion" or "kontakion"
     * check would also match resurrectional and seasonal titles. The resource for the chosen
     * branch is looked up for every language, so it must exist for each contentLang even when
     * `getHymnTone` discards it. Titles matching no phrase give an empty heading.
     */
    public String getHymnType(String title) {
        String hymnType;

        if (title.toLowerCase(Locale.getDefault()).contains("resurrectional apolytikion")) {
            hymnType = getHymnTone(title, mycontext.getString(mycontext.getResources().getIdentifier("resurrectional_apoly_" + contentLang, "string", mycontext.getPackageName())));

        } else if (title.toLowerCase(Locale.getDefault()).contains("seasonal apolytikion")) {
            hymnType = getHymnTone(title, mycontext.getString(mycontext.getResources().getIdentifier("seasonal_apoly_" + contentLang, "string", mycontext.getPackageName())));

        } else if (title.toLowerCase(Locale.getDefault()).contains("resurrectional kontakion")) {
            hymnType = getHymnTone(title, mycontext.getString(mycontext.getResources().getIdentifier("resurrectional_kont_" + contentLang, "string", mycontext.getPackageName())));

        } else if (title.toLowerCase(Locale.getDefault()).contains("seasonal kontakion")) {
            hymnType = getHymnTone(title, mycontext.getString(mycontext.getResources().getIdentifier("seasonal_kont_" + contentLang, "string", mycontext.getPackageName())));

        } else if (title.toLowerCase(Locale.getDefault()).contains("apolytikion")) {
            hymnType = getHymnTone(title, mycontext.getString(mycontext.getResources().getIdentifier("apolytikion_" + contentLang, "string", mycontext.getPackageName())));

        } else if (title.toLowerCase(Locale.getDefault()).contains("kontakion")) {
            hymnType = getHymnTone(title, mycontext.getString(mycontext.getResources().getIdentifier("kontakion_" + contentLang, "string", mycontext.getPackageName())));

        } else {
            hymnType = "";
        }

        return hymnType;
    }

    /**
     * Returns the localized resource heading for Greek or Arabic content (case-insensitive), and
     * the feed's own title for every other language. For example, "Resurrectional Apolytikion in
     * Tone 1" stays as it is for "en".
     */
    public String getHymnTone(String title, String localeTitle) {

        if (contentLang.equalsIgnoreCase("EL") || contentLang.equalsIgnoreCase("AR")) {
            return localeTitle;
        } else {
            return title;
        }
    }

    /**
     * Called during parsing for each accepted icon url, so the final value is the last one
     * accepted.
     */
    public void setIcon(String strIcon) {
        this.strIcon = strIcon;
    }

    /**
     * Returns null when no icon entry was accepted.
     */
    public String getIcon() {
        return strIcon;
    }

    /**
     * Returns the raw displaydate text from before the first icons block, or null.
     */
    public String getDate() {
        return strDisplayDate;
    }

    /**
     * Returns the title read before the first icons block, or null if none was read.
     */
    public String getTitle() {
        return strtitle;
    }

}
