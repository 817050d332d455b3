/*
 * Wraps an XmlPullParser so that subclasses read XML through capitalised helper methods and
 * implement parse() for their own document. A caller hands a positioned parser to Parse, which
 * installs it, runs the subclass's parse and stores the outcome for IsParsed. The parser made in
 * the constructor is used only until another one is installed. ParseValue and Skip move the shared
 * parser forward, so where each of them stops decides where the next read begins.
 */
package com.veltavio.util.xml;

import android.util.Xml;

import com.veltavio.android.util.SPPALog;
import com.skt.trustzone.sppa.exception.ServiceProviderProvisioningAgentException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractParser {

    /*
     * Initialization and termination
     */
    public AbstractParser() {
        parser = Xml.newPullParser();
    }
    /*
     * Interface - constants
     */

    public static final int START_TAG = 2;
    public static final int END_TAG = 3;
    public static final int TEXT = 4;
    /*
     * Interface - methods
     */

    public abstract boolean parse() throws ServiceProviderProvisioningAgentException;

    /**
     * equalString
     * <p/>
     * String == String
     *
     * @param s1 String
     * @param s2 String
     * @return boolean
     */
    public boolean EqualString(String s1, String s2) {

        // True only when s1 is non-null and equal to s2, so two nulls count as unequal.
        return (s1 == null || !s1.equals(s2)) ? false : true;
    }

    public String GetAttributeValue(String namespace, String name) {

        return parser.getAttributeValue(namespace, name);
    }

    public int GetEventType() throws XmlPullParserException {

        return parser.getEventType();
    }

    public String GetName() {

        return parser.getName();
    }

    public String GetText() {
        return parser.getText();
    }

    public boolean IsParsed() {
        return parsed;
    }

    public int Next() throws IOException, XmlPullParserException {

        return parser.next();
    }

    public int NextTag() throws IOException, XmlPullParserException {

        return parser.nextTag();
    }

    public final boolean Parse(XmlPullParser p) throws ServiceProviderProvisioningAgentException {
        SetParser(p);
        boolean res = parse();
        parsed = res;
        return res;
    }

    /**
     * parseValue
     * <p/>
     * Parse value according to the specified expected tag
     *
     * @return String
     */
    public String ParseValue(String tag) {
        // Expects the parser on the tag's start and leaves it on the tag's end. For <Id>42</Id>,
        // Next returns TEXT, the text 42 is kept and NextTag moves onto the end tag. An empty
        // element gives null because Next already lands on the end tag. A child element, a wrong
        // tag or any parser error is logged and yields null, and the parser stays wherever it
        // stopped.
        String result = null;
        try {
            /* This is the our expected tag */
            Require(START_TAG, "", tag);
            /* Get value */
            if (Next() == TEXT)  // Simple value
            {
                result = GetText();
                NextTag();
            } else {
                result = null;
            }

            Require(END_TAG, "", tag);
        } catch (Exception e) {
            SPPALog.e(TAG, "Error: parseValue " + tag + ", " + e);
            result = null;
        }

        return result;
    }

    public final XmlPullParser Parser() {
        return parser;
    }

    public void Require(int type, String namespace, String name)
            throws IOException, XmlPullParserException {

        parser.require(type, namespace, name);
    }

    public void SetFeature(String name, boolean state) throws XmlPullParserException {

        parser.setFeature(name, state);
    }

    public void SetInput(InputStream is, String enc) throws XmlPullParserException {

        parser.setInput(is, enc);
    }

    public void SetParser(XmlPullParser p) {

        parser = p;
    }

    /**
     * Skipping unnecessary tag
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    public void Skip() throws IOException, XmlPullParserException {

        if (GetEventType() != START_TAG) {
            throw new IllegalStateException();
        }

        // Counts nesting so the loop stops on the end tag that matches the start. For <a><b/></a>,
        // depth becomes 2 at b's start, 1 at b's end and 0 at a's end.
        int depth = 1;
        while (depth != 0) {
            switch (Next()) {
                case END_TAG:
                    depth--;
                    break;
                case START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }

    public XmlPullParser parser = null;
    public boolean parsed = false;
    private static final String TAG = "AbstractParser";
}
