/*
 * Holds one XmlSerializer and forwards each instance method to a static twin that takes the
 * serializer as its first argument, so the same helpers work on any serializer. The constructor
 * installs a new platform serializer, which SetSerializer can replace. Calls follow
 * XmlSerializer's rules: SetOutput first, then StartDocument, then tags with their attributes
 * placed straight after each StartTag, then text, matching EndTags and finally EndDocument.
 */
package com.veltavio.util.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

public class AbstractSerializer {

    public AbstractSerializer() {

        SetSerializer(Xml.newSerializer());
    }

    public XmlSerializer Attribute(String namespace, String name, String value)
            throws IOException {

        return Attribute(serializer, namespace, name, value);
    }

    public void EndDocument() throws IOException {

        EndDocument(serializer);
    }

    public XmlSerializer EndTag(String namespace, String name) throws IOException {

        return EndTag(serializer, namespace, name);
    }

    public XmlSerializer Serializer() {
        return serializer;
    }

    public void SetOutput(Writer writer) throws IOException {

        SetOutput(serializer, writer);
    }

    /**
     * Replaces the serializer that every instance method uses from then on; nothing is closed or
     * flushed on the old one here.
     */
    public void SetSerializer(XmlSerializer serializer) {

        this.serializer = serializer;
    }

    public void StartDocument(String encoding, Boolean standalone)
            throws IOException {

        StartDocument(serializer, encoding, standalone);
    }

    /**
     * Unlike EndTag and Attribute, StartTag and StartDocument return nothing, so calls cannot be
     * chained from them.
     */
    public void StartTag(String namespace, String name) throws IOException {

        StartTag(serializer, namespace, name);
    }

    public XmlSerializer Text(String text) throws IOException {

        return Text(serializer, text);
    }

    public static XmlSerializer Attribute(XmlSerializer serializer, String namespace, String name, String value) throws IOException {

        return serializer.attribute(namespace, name, value);
    }

    /**
     * Per XmlSerializer's contract, ending the document closes any open tags and flushes the
     * output.
     */
    public static void EndDocument(XmlSerializer serializer) throws IOException {

        serializer.endDocument();
    }

    public static XmlSerializer EndTag(XmlSerializer serializer, String namespace, String name) throws IOException {

        return serializer.endTag(namespace, name);
    }

    public static void SetOutput(XmlSerializer serializer, Writer writer) throws IOException {

        serializer.setOutput(writer);
    }

    public static void StartDocument(XmlSerializer serializer, String encoding, Boolean standalone)
            throws IOException {

        serializer.startDocument(encoding, standalone);
    }

    public static void StartTag(XmlSerializer serializer, String namespace, String name) throws IOException {

        serializer.startTag(namespace, name);
    }

    public static XmlSerializer Text(XmlSerializer serializer, String text) throws IOException {

        return serializer.text(text);
    }

    public static final String REQUEST = "Request";
    public XmlSerializer serializer = null;
}
