/*
 * Reads values out of DOM trees parsed from the programs XML feed. getDomElement turns the
 * response text into a Document, and the getters pull text content, repeated tag values and timing
 * data from an element; getTimingArray combines timing attributes with Configuration.getDayTime to
 * build AppProgramTiming objects. Most getters catch their own errors and return empty strings,
 * empty or partly filled lists, or null instead of throwing.
 */
package com.ixnonix.mbcmovieguide.helpers;

import android.util.Log;

import com.ixnonix.mbcmovieguide.data.AppProgramDayTime;
import com.ixnonix.mbcmovieguide.data.AppProgramTiming;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLHelper {

    /**
     * Tag and attribute names, matched exactly, case included, against the feed.
     */
    public static String PROGRAM = "program";
    public static String GUID = "guid";
    public static String TITLE = "title";
    public static String TITLE_AR = "titleAR";
    public static String LINK = "link";
    public static String DESCRIPTION = "description";
    public static String DESCRIPTION_AR = "descriptionAR";
    public static String CATEGORY = "category";
    public static String THUMBNAIL_IMAGE = "thumbnailImage";
    public static String MAIN_IMAGE = "mainImage";
    public static String TRAILER = "trailer";
    public static String VIDEO = "video";
    public static String GENRE = "genre";
    public static String GENRE_AR = "genreAR";
    public static String CAST_MEMBER = "castMember";
    public static String TIMING = "timing";
    public static String START_DATE = "startDate";
    public static String END_DATE = "endDate";
    public static String STATUS = "status";
    public static String CHANNEL = "channel";
    public static String START_TIME = "startTime";
    public static String END_TIME = "endTime";

    /*
     * Method to get an Array of a certain tag
     */
    public static ArrayList<String> getTagArray(Element element, String TAG_NAME) {

        // An empty tag has no child node and is skipped.
        ArrayList<String> arrayGenres = new ArrayList<String>();
        try {

            // getElementsByTagName searches all descendants, not only direct children, in document
            // order.
            NodeList nl = element.getElementsByTagName(TAG_NAME);
            for (int i = 0; i < nl.getLength(); i++) {

                Node node = nl.item(i);
                if (node.getChildNodes().getLength() == 0) continue;

                // Only the first child's value is taken, so text split by a nested element keeps
                // just its first piece, and a nested element as first child adds null; an
                // exception stops the loop and returns what was gathered so far.
                String genre = node.getChildNodes().item(0).getNodeValue();

                arrayGenres.add(genre);

            }

        } catch (Exception e) {
        }

        return arrayGenres;
    }

    /*
     * Method to get an Array of timing
     */
    public static ArrayList<AppProgramTiming> getTimingArray(Element element) {

        ArrayList<AppProgramTiming> arrayTimings = new ArrayList<AppProgramTiming>();

        try {
            NodeList nl = element.getElementsByTagName(TIMING);
            for (int i = 0; i < nl.getLength(); i++) {

                // Fields start as null and stay null when their attribute is missing.
                AppProgramTiming programTiming = new AppProgramTiming(null, null, null, null);

                Node node = nl.item(i);
                NamedNodeMap nlInfo = node.getAttributes();

                // Attributes are read before the child nodes because the day-time conversion below
                // needs the start date; unknown attribute names are ignored.
                for (int j = 0; j < nlInfo.getLength(); j++) {
                    try {

                        Node nodeInfo = nlInfo.item(j);
                        String tag = nodeInfo.getNodeName();

                        if (tag.equals(END_DATE)) {
                            String endDate = nodeInfo.getNodeValue();
                            programTiming.setEndDate(endDate);
                        } else if (tag.equals(START_DATE)) {
                            String startDate = nodeInfo.getNodeValue();
                            programTiming.setStartDate(startDate);
                        } else if (tag.equals(CHANNEL)) {
                            String channel = nodeInfo.getNodeValue();
                            programTiming.setChannel(channel);
                        }

                    } catch (Exception e1) {
                    }
                }


                NodeList nlTimings = node.getChildNodes();

                ArrayList<AppProgramDayTime> arrayDayTime = new ArrayList<AppProgramDayTime>();

                for (int j = 0; j < nlTimings.getLength(); j++) {
                    try {

                        // The startTime and endTime attributes sit on each child's first child, so
                        // the expected shape is timing, then a wrapper, then the timed element; a
                        // child with no first child, such as a whitespace text node, throws here
                        // and is skipped.
                        NamedNodeMap nlTimeInfo = nlTimings.item(j).getFirstChild().getAttributes();

                        // Times start at 0 and keep 0 if their attribute is missing or fails to
                        // convert.
                        AppProgramDayTime programTime = new AppProgramDayTime(0, 0);

                        for (int k = 0; k < nlTimeInfo.getLength(); k++) {
                            try {

                                Node nodeTime = nlTimeInfo.item(k);
                                String tag = nodeTime.getNodeName();

                                if (tag.equals(START_TIME)) {
                                    String startTime = nodeTime.getNodeValue();

                                    // Both times are converted against the timing's start date,
                                    // not its end date.
                                    long startMS = Configuration.getDayTime(
                                            startTime, programTiming.getStartDate(false), false);

                                    programTime.setStartTime(startMS);
                                    programTime.setStringStartTime(startTime);
                                } else if (tag.equals(END_TIME)) {
                                    String endTime = nodeTime.getNodeValue();

                                    long endMS = Configuration.getDayTime(
                                            endTime, programTiming.getStartDate(false), false);

                                    programTime.setEndTime(endMS);
                                    programTime.setStringEndTime(endTime);

                                }
                            } catch (Exception e2) {
                            }
                        }

                        arrayDayTime.add(programTime);

                    } catch (Exception e1) {
                    }
                }

                // A timing is still added when none of its children yielded a day time.
                programTiming.setArrayDayTimes(arrayDayTime);
                arrayTimings.add(programTiming);
            }
        } catch (Exception e1) {
        }


        return arrayTimings;
    }

    /*
     * Method to get the values of the child nodes of the first element with a tag
     */
    public static ArrayList<String> getValuesFromElement(Element item, String tag) {
        ArrayList<String> array = null;
        try {
            // Only the first element with the tag is used; when none exists, n is null, the
            // exception is caught and null is returned instead of an empty list.
            Node n = item.getElementsByTagName(tag).item(0);
            NodeList nl = n.getChildNodes();
            array = new ArrayList<String>();
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);

                // Each child node yields one entry, so whitespace text between child elements adds
                // an empty string, since a text node has no children.
                String temp = getElementValue(node);
                array.add(temp);
            }
        } catch (Exception e) {
        }

        return array;
    }

    /*
     * Method to get a value from a tag name
     */
    public static String getValueFromElement(Element item, String tag) {
        // A missing tag makes item(0) null, which getElementValue turns into an empty string.
        return getElementValue(item.getElementsByTagName(tag).item(0));
    }

    /*
     * Returns element value
     *
     * @param elem element (it is XML tag)
     *
     * @return Element value otherwise empty String
     */
    public final static String getElementValue(Node elem) {
        String value = "";
        Node child;
        if (elem != null) {
            try {
                if (elem.hasChildNodes()) {
                    // Each text child overwrites value, so the last direct text child wins: for a,
                    // then a nested element, then c, the result is c; CDATA sections are a
                    // different node type and are ignored.
                    for (child = elem.getFirstChild(); child != null; child = child
                            .getNextSibling()) {
                        if (child.getNodeType() == Node.TEXT_NODE) {
                            value = child.getNodeValue();
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        return value;

    }

    /*
     * Method to parse an XML response into a DOM Document
     */
    public static Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory
                .newInstance();// To create instance of DocumentBuilderFactory
        // Do not resolve external entities
        try {
            // Turning these features off keeps the parser from fetching external entities
            // referenced in the feed.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();// Instance of a document builder
            InputSource is = new InputSource();
            // The XML is read from characters, so no byte decoding happens here.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            // Each parse failure is logged and returns null, which callers have to handle.
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }
        // return DOM
        return doc;
    }


}
