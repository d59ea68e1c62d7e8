/*
 * Parses an XML envelope answering a card history query into a list of CardHistory entries. The
 * DOM is walked from the document's first child to that child's first child, the body. The reply
 * is accepted only when the body's first child's name contains consultHistoryResponse. Each
 * history element found under the body becomes an entry, and only entries whose returnCode and
 * movementStatus match fixed values are kept. The method returns an empty list when no entry
 * qualifies, and null when the structure differs or parsing fails.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.CardHistory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CardHistoryParser extends Parser<List<CardHistory>> {

    @Override
    public List<CardHistory> parse(Object jso) throws JSONException {
        return null;
    }

    @Override
    public List<CardHistory> parse(InputStream stream) throws JSONException {
        List<CardHistory> ret = new ArrayList<>();

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // refuse DTDs so that no external entity gets resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            Document doc = factory.newDocumentBuilder().parse(stream);
            // Each node must be the very first child of its parent, so whitespace text before the
            // body element makes the method return null.
            if (doc.getFirstChild() != null && doc.getFirstChild().getFirstChild() != null) {
                Node body = doc.getFirstChild().getFirstChild();
                // contains rather than equals, so a namespace prefix on the element name is still
                // accepted.
                if (body.getFirstChild() != null && body.getFirstChild().getNodeName().contains("consultHistoryResponse")) {
                    Element responseElt = (Element) doc.getFirstChild().getFirstChild();
                    // getElementsByTagName searches all descendants of the body, not only its
                    // direct children.
                    NodeList histories = responseElt.getElementsByTagName("history");
                    if (histories.getLength() > 0) {
                        for (int i = 0; i < histories.getLength(); i++) {
                            CardHistory history = new CardHistory();
                            Element e = (Element) histories.item(i);
                            history.setLabel(getChildValue(e, "movementLabel"));
                            history.setDate(getChildValue(e, "serverDate"));
                            history.setMontant(getChildValue(e, "euroAmount"));
                            history.setCredit(getChildValue(e, "movementType"));
                            String returnCode = getChildValue(e, "returnCode");
                            String movementStatus = getChildValue(e, "movementStatus");
                            // Entries not matching both fixed codes are dropped but still parsed;
                            // the literals sit on the left so a null code just fails the test.
                            if("OK".equals(returnCode) && "23".equals(movementStatus)) {
                                ret.add(history);
                            }
                        }
                    }
                    return ret;
                }
            }

        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }

        // Reached on any exception and on an unexpected envelope shape.
        return null;
    }

	/**
	 * Returns the value of the first descendant with that tag; null when there is no such element,
	 * when it is empty, or when its first child is itself an element.
	 */
	private String getChildValue(Element parent, String nodeName) {
        NodeList nodeList = parent.getElementsByTagName(nodeName);
        if (nodeList != null && nodeList.getLength() > 0) {
            Element elt = (Element) nodeList.item(0);
            if (elt.getFirstChild() != null) {
                return elt.getFirstChild().getNodeValue();
            }
        }
        return null;
    }

    private Element getChildElement(Element parent, String nodeName) {
        NodeList nodeList = parent.getElementsByTagName("cardExpiryDate");
        if (nodeList != null && nodeList.getLength() > 0) {
            return (Element) nodeList.item(0);
        }
        return null;
    }
}
