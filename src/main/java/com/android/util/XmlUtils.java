/*
 * Static helpers for reading XML: DOM lookups on Element objects, a DOM parser for streams and
 * HTTPS downloads, and a reader that turns an Android XML menu resource into ListItem entries.
 * downloadXml fetches over HTTPS and hands the stream to parseXml; both return null instead of
 * throwing on failure. findChild and findChildren match element names case-insensitively, also
 * trying the part after a namespace prefix. The child text getters build on findChild and getText.
 */
package com.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;

/**
 * XML utils class
 */
public class XmlUtils {
	
	/**
	 * Returns the text value of the given element
	 */
	public static String getText(Element e) {
		if (e != null && e.hasChildNodes()) {
			Node children = e.getFirstChild();
			while (children != null) {
				// Only the first text child is returned, so text split by a nested element comes
				// back partial, e.g. "a<b/>c" returns "a".
				if (children.getNodeType() == Node.TEXT_NODE)
					return children.getNodeValue();
				children = children.getNextSibling();
			}
		}
		return null;
	}
	
	/**
	 * Returns the attribute by the given name of the element
	 */
	public static String getAttribute(Element e, String attr) {
		// Under the DOM API a missing attribute gives an empty string, not null.
		return e.getAttribute(attr);
	}
	
	/**
	 * Reads the visible items of an XML menu resource
	 */
	public static List readMenuItems(final Context context, int resId) {  
        List<ListItem> items = new ArrayList();  
        XmlResourceParser xmlPullParser = null;  
        try {  
            Resources res = context.getResources();  
            xmlPullParser = res.getXml(resId);  
          
            assert xmlPullParser != null;  
            // Steps past the start-of-document event before the loop reads the current event type.
            xmlPullParser.next();  
  
            // Current event type, XmlPullParser.END_DOCUMENT means nothing left to read  
            int eventType = xmlPullParser.getEventType();  
            // Any exception, e.g. from a missing id or title attribute, leaves the loop and
            // returns the items gathered so far.
            while (eventType != XmlPullParser.END_DOCUMENT) {  
                if (eventType == XmlPullParser.START_TAG) {  
                    // Get the current label name  
                    String labelName = xmlPullParser.getName();  
                    // Only visible items are read
                    if (labelName.equalsIgnoreCase("item") && xmlPullParser.getAttributeBooleanValue(
                    		"http://schemas.android.com/apk/res/android", "visible", true)) {  
                    	
                    	boolean enabled = xmlPullParser.getAttributeBooleanValue(
                    			"http://schemas.android.com/apk/res/android", "enabled", true);
                        // Compiled menu XML stores the id as a reference such as "@12"; dropping
                        // the "@" and parsing gives 12. The title and icon keys are read the same
                        // way.
                        int id = Integer.parseInt(xmlPullParser.getAttributeValue(
                        		"http://schemas.android.com/apk/res/android", "id").substring(1));
                        
                        String titleKey = xmlPullParser.getAttributeValue(
                        		"http://schemas.android.com/apk/res/android", "title");
                        int titleResId = Integer.parseInt(titleKey.substring(1));
                        
                        Drawable icon = null;
                        String iconKey = xmlPullParser.getAttributeValue(
                        		"http://schemas.android.com/apk/res/android", "icon");

                        // The icon is optional; items without one keep a null drawable.
                        if (iconKey != null) {
                        	int iconResId = Integer.parseInt(iconKey.substring(1));
                        	icon = SkinResources.getPressableDrawable(iconResId);
                        }
                        String tag = xmlPullParser.getAttributeValue(
                        		"http://schemas.android.com/apk/res/android", "tag");
                        
                        // The tag, possibly null, is wrapped in a one-element Object array for the
                        // ListItem constructor.
                        ListItem item = new ListItem(id, icon,
                        		AppStrings.getPlainString(titleResId), new Object[] { tag }, 0);
                        item.setEnabled(enabled);
                        items.add(item);
                    }  
                }  
                eventType = xmlPullParser.next();  
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {
            // Closed on every path, including after an exception.
            if (xmlPullParser != null) xmlPullParser.close();
        }  
        return items;  
    }  

	/**
	 * Parses an XML document from the given stream
	 */
	public static Document parseXml(InputStream is) {
		Document result = null;
		BufferedReader br = null;
		try {
			InputSource src = new InputSource();
			src.setCharacterStream((br = new BufferedReader(
					new InputStreamReader(is))));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Rejecting DOCTYPE declarations keeps inline entity definitions out; a parser
				// lacking the feature throws here and parsing goes on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Feature not supported by this parser
			}
			// Entity references are left as reference nodes instead of being expanded.
			factory.setExpandEntityReferences(false);
			result = factory.newDocumentBuilder().parse(src);
			br.close();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Null when any step fails; the exception is only printed.
		return result;
	}
	
	/**
	 * Downloads an XML document from the given URL
	 */
	public static Document downloadXml(String entry) {
		Document result = null;
		HttpsURLConnection con = null;
		InputStream is = null;
		try {
			// The cast requires an https URL; any other scheme throws, and the catch below turns
			// that into a null result.
			con = (HttpsURLConnection) new URL(entry).openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("Content-Type", "application/atom+xml");
			// Responses other than 200 skip parsing and return null.
			if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				is = con.getInputStream();
				result = parseXml(is);
			}
		} catch (Exception e) {
			// Failure returns what was read so far
		} finally {
			// Closes the response stream whether or not parsing succeeded.
			IoUtils.closeQuietly(is);
		}
		return result;
	}
	
	/**
	 * Returns the named attribute's value, or an empty string if missing
	 */
	public static String getAttributeOrEmpty(Element elem, String attr) {
		String result = "";
		// An element with no attributes returns the empty default without a lookup.
		if (elem.hasAttributes()) {
			Node node = elem.getAttributes().getNamedItem(attr);
			if (node != null) result = node.getNodeValue();
		}
		return result;
	}
	
	/**
	 * Returns the value of the given child element
	 */
	public static String getChildValue(Element parent, String child) {
		// Null when no child matches or the child has no text node.
		return getText(findChild(parent, child));
	}
	
	/**
	 * Returns the text of the given child element
	 */
	public static String getChildText(Element parent, String child) {
		return getText(findChild(parent, child));
	}

	/**
	 * Returns the first child element with the given name, ignoring
	 * case and any namespace prefix
	 */
	public static Element findChild(Element parent, String child) {
		Element element;
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if ((node instanceof Element)) {
				element = (Element) node;
				String name = element.getNodeName();
				boolean found = name.equalsIgnoreCase(child);
				if (!found) {
					// Example: "atom:Title" fails against "title" as a whole, then "Title" after
					// the colon matches.
					int index = name.indexOf(":");
					if (index >= 0) name = name.substring(index + 1);
					found = name.equalsIgnoreCase(child);
				}
				// Stops at the first match in document order.
				if (found) return element;
			}
		}
		return null;
	}
	
	/**
	 * Returns all child elements with the given name, ignoring
	 * case and any namespace prefix
	 */
	public static List findChildren(Element parent, String children) {
		List<Element> list = new ArrayList();
		Element element;
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if ((node instanceof Element)) {
				element = (Element) node;
				String name = element.getNodeName();
				boolean found = name.equalsIgnoreCase(children);
				if (!found) {
					int index = name.indexOf(":");
					if (index >= 0) name = name.substring(index + 1);
					found = name.equalsIgnoreCase(children);
				}
				// Every match is kept in document order; no match gives an empty list.
				if (found) list.add(element);
			}
		}
		return list;
	}
}
