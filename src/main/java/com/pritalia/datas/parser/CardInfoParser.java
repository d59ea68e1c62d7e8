/*
 * Parses an XML envelope answering a card info query into one CardInfo. It uses the same
 * first-child walk as the history parser and requires the body's first child name to contain
 * consultCardInfoResponse. Expiry date, card number and real-time balance are read from anywhere
 * under the body; the activated and blocked flags come from inside the first cardStatus element.
 * The result is null when the shape does not match or parsing throws.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.CardInfo;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CardInfoParser extends Parser<CardInfo> {

    @Override
    public CardInfo parse(Object jso) throws JSONException {
        return null;
    }

    @Override
    public CardInfo parse(InputStream stream) throws JSONException {
        CardInfo ret = new CardInfo();

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // refuse DTDs so that no external entity gets resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            Document doc = factory.newDocumentBuilder().parse(stream);
            // Whitespace text between envelope and body shifts the first child and leads to a null
            // result.
            if (doc.getFirstChild() != null && doc.getFirstChild().getFirstChild() != null) {
                Node body = doc.getFirstChild().getFirstChild();
                if (body.getFirstChild() != null && body.getFirstChild().getNodeName().contains("consultCardInfoResponse")) {
                    Element responseElt = (Element) doc.getFirstChild().getFirstChild();
                    ret.setCardExpiryDate(getChildValue(responseElt, "cardExpiryDate"));
                    ret.setCardNumber(getChildValue(responseElt, "cardNumber"));
                    Element cardStatus = getChildElement(responseElt, "cardStatus");
                    ret.setRealTimeBalance(getChildValue(responseElt, "realTimeBalance"));
                    // Without a cardStatus element, activated and blocked stay at CardInfo's
                    // defaults.
                    if (cardStatus != null) {
                        ret.setActivated(getChildValue(cardStatus, "activated"));
                        ret.setBlocked(getChildValue(cardStatus, "blocked"));
                    }

                    // Fields whose tags are absent are left null rather than failing the parse.
                    return ret;
                }
            }

        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }

        // Reached after a logged exception or when the envelope does not hold the expected
        // response.
        return null;
    }

    /**
     * Reads the first descendant with the given tag and returns its first child's node value, or
     * null if the tag is missing or empty.
     */
    private String getChildValue(Element parent, String nodeName) {
        String ret = null;
        NodeList nodeList = parent.getElementsByTagName(nodeName);
        if (nodeList != null && nodeList.getLength() > 0) {
            Element elt = (Element) nodeList.item(0);
            if (elt.getFirstChild() != null) {
                ret = elt.getFirstChild().getNodeValue();
            }
        }

        return ret;
    }

    private Element getChildElement(Element parent, String nodeName) {
        NodeList nodeList = parent.getElementsByTagName(nodeName);
        if (nodeList != null && nodeList.getLength() > 0) {
            return (Element) nodeList.item(0);
        }
        return null;
    }
}
