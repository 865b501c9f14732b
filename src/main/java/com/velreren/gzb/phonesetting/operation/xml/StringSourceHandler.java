/*
 * Sorts SAX-parsed string elements into three caller-supplied maps, chosen by language.
 * startElement records the name and lang attributes and resets the collected text, characters
 * appends the text, and endElement stores the name and text in the map for that language. The
 * handler writes into the caller's maps in place, so the caller reads its own maps once parsing
 * ends.
 */
package com.velreren.gzb.phonesetting.operation.xml;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class StringSourceHandler implements ContentHandler {
    /**
     * Name, language and collected text of the string element being parsed; the next string start
     * tag overwrites them.
     */
    private String name;
    private String lang;
    private String value;

    /**
     * 结果中的信息
     */
    private Map<String, String> cnMap;
    private Map<String, String> enMap;
    private Map<String, String> twMap;
    public StringSourceHandler(Map<String, String> cnMap, Map<String, String> enMap, Map<String, String> twMap) {
        this.cnMap = cnMap;
        this.enMap = enMap;
        this.twMap = twMap;
    }

    @Override
    public void setDocumentLocator(Locator locator) {

    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {

    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Matched on qName, so the element must be named exactly string, with no namespace prefix.
        if ("string".equals(qName)) {
            name = attributes.getValue("name");
            lang = attributes.getValue("lang");
            value = "";
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("string".equals(qName)) {
            // Only zh-CN, zh-TW and en-US are kept, so an element with lang="fr" is dropped. A
            // repeated name in the same language replaces the earlier value. Example: <string
            // name="ok" lang="zh-TW">x</string> puts ok→x into twMap.
            if (lang.equals("zh-CN")) {
                cnMap.put(name, value);
            } else if (lang.equals("zh-TW")) {
                twMap.put(name, value);
            } else if (lang.equals("en-US")) {
                enMap.put(name, value);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Collects the text reported since the last string start tag, which endElement stores.
        value = (value == null ? "" : value) + new String(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {

    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {

    }

    @Override
    public void skippedEntity(String name) throws SAXException {

    }
}
