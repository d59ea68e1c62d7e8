package com.telmeno.helpers;

import android.location.Location;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects one Location per coordinate tuple inside Placemark elements, tagged
 * with that placemark's hAccuracy when it is positive.
 */
public class KmlParser extends DefaultHandler {

	private boolean inCoordinates;
	private boolean inPlacemark;
	private boolean inAccuracy;
	private float accuracy;

	Vector<Location> locations;
	private String textBuffer;

	public KmlParser() {
		inCoordinates = false;
		inPlacemark = false;
		inAccuracy = false;
		accuracy = 0.0f;
		locations = new Vector<Location>();
		textBuffer = new String();
	}

	private void parseCoordinates(String csenc) {
		if (inCoordinates){
			String cs = csenc; 

	    // Six or more commas are taken to mean decimal commas: the 1st, 3rd and 5th commas become
	    // dots.
	    if (cs.matches(".*(,).*(,).*(,).*(,).*(,).*")){ // US format, invert , with . between and remove extra ,
	    	int index_c1 = cs.indexOf(',', 0);
	    	int index_c2 = cs.indexOf(',', cs.indexOf(',', index_c1+1)+1);
	    	int index_c3 = cs.indexOf(',', cs.indexOf(',', index_c2+1)+1);

	    	cs = cs.substring(0, index_c1)+"."+cs.substring(index_c1+1, index_c2)+"."+cs.substring(index_c2+1, index_c3)+"."+cs.substring(index_c3+1);
	    }

	    // An unescaped "." matches any character, so this only requires at least two commas.
	    if (cs.matches(".*(.).*(,).*(.).*(,).*(.).*")){
	    	try{
	    		double longitude, latitude, altitude; 

	    		int index_c1 = cs.indexOf(',', 0);
	    		longitude = Double.parseDouble(cs.substring(0, index_c1));

	    		int index_c2 = cs.indexOf(',', index_c1+1);
	    		latitude = Double.parseDouble(cs.substring(index_c1+1, index_c2));

	    		int index_c3 = cs.indexOf(',', index_c2+1);
	    		// With no third comma the altitude runs to the end of the tuple, e.g.
	    		// "2.35,48.85,35" gives altitude 35.
	    		if (index_c3 < 0)
	    			index_c3 = cs.length();
	    		altitude = Double.parseDouble(cs.substring(index_c2+1, index_c3));

	    		Location l = new Location("KML");
	    		l.setLongitude(longitude);
	    		l.setLatitude(latitude);
	    		l.setAltitude(altitude);
	    		if (this.accuracy > 0)
	    			l.setAccuracy(this.accuracy);
	    		locations.add(l);
	    	}
	    	catch (NumberFormatException nfe){
	    		Log.alwaysError(getClass().getName(), "coordinates cannot be converted to Double: "+cs+"; error: "+nfe.getMessage());

	    	}

	    }
	    else{
	    	Log.alwaysError(getClass().getName(), "Unexpected coordinates format: "+cs);	    		
	    }		

		}

	}

	/**
	 * Get how many locations we have loaded
	 * @return The number of locations collected from the KML file
	 */
	public int getLocationCount() {
		return (locations==null)?0:locations.size();
	}

	/**
	 * Obtains a single location from the locations collected from the KML file
	 * @param index The index of the location you want to fetch; must be an integer between [ 0, getLocationCount() )
	 * @return The location collected from the KML file; null if index is not a valid index
	 */
	public Location getLocation(int index) {
		return ((index < 0) || (locations == null) || (index >= locations.size()) ) ? null : locations.get(index);
	}

	/**
	 * Load and parse a KML file
	 * @param kmlFileName Path of the KML file to load and parse
	 * @return true if the file is loaded and parsed without any issue; false if an error occurs
	 */
	public boolean loadKmlFile(String kmlFileName) {		
		SAXParser saxParser;
		SAXParserFactory factory;
		boolean loadedSuccessfully = false;

		if (kmlFileName == null) {
			Log.alwaysError(getClass().getName(), "Error : null file name");
		} else {
			try {
				factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				saxParser = factory.newSAXParser();
				try {
					XMLReader reader = saxParser.getXMLReader();
					// Turning off external entities stops the file from pulling in outside
					// resources; parsers that lack these features keep their defaults.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException notSupported) {
					// the parser does not support these features; keep its defaults
				}
				saxParser.parse(new File(kmlFileName), this);
				// Partial results from a failed parse stay in locations.
				loadedSuccessfully = true;
			} catch (SAXException saxe) {
				Log.alwaysError(getClass().getName(), "Unable to get a parser instance for KML file or XML structure problem! "+saxe.getMessage());
			} catch (ParserConfigurationException pce) {
				Log.alwaysError(getClass().getName(), "Unable to get a parser instance for KML file, indeed! "+pce.getMessage());
			} catch (FactoryConfigurationError fce) {
				Log.alwaysError(getClass().getName(), "Unable to get an XML parser: "+fce.getMessage());
			} catch (IOException ioe) {
				Log.alwaysError(getClass().getName(), "Error while reading KML file: "+ioe.getMessage());				
			}
		}

		return loadedSuccessfully;
	}


	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		if (inPlacemark && inCoordinates){
			// Coordinate tuples are separated by whitespace and may span several calls
			int prev = start;
			int current = start;

			while (current < start+length){

				// Each whitespace character closes the current tuple; text left at the end of a
				// chunk waits in textBuffer for the next call or the closing tag.
				if (ch[current] == '\r' || ch[current] == '\n' || ch[current] == ' ') {
					if (current > prev || textBuffer.length() > 0 ){

						if (current > prev){
							// The +1 includes the whitespace character, which trim then removes.
							textBuffer = textBuffer.concat(new String(ch,prev,current - prev +1 ));
						}

						textBuffer = textBuffer.trim();
						if (textBuffer.length() > 0){
							parseCoordinates(textBuffer);
						}
						textBuffer = new String();
					}

					prev = current+1;
				}

				current++;
			}

			if (prev < start+length)
				textBuffer = textBuffer.concat(new String(ch,prev,current - prev));

		}
		else if (inPlacemark && inAccuracy){
			String precision = new String(ch, start, length);
			try {
				// Text split across several calls is parsed per piece, so only the last piece sets
				// the value.
				this.accuracy = Float.parseFloat(precision);
			} catch (NumberFormatException nfe) {
				Log.alwaysWarn(getClass().getName(), "Cannot read the accuracy for the current placemark");
			}
		}
	}



	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {

		if (localName.equalsIgnoreCase("coordinates")) {
			// Flushes a final tuple that had no whitespace after it.
			textBuffer = textBuffer.trim();
			if (textBuffer.length() > 0){
				parseCoordinates(textBuffer);
			}
			textBuffer = new String();
			inCoordinates = false;	
		}
		if (localName.equalsIgnoreCase("Placemark")) {
			inPlacemark = false;
			// Accuracy is cleared so it does not carry over into the next placemark.
			accuracy = 0.0f;
		}
		if (localName.equalsIgnoreCase("hAccuracy")) {
			inAccuracy = false;
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {		
		if (localName.equalsIgnoreCase("coordinates")) {
			inCoordinates = true;
		}		
		else if (localName.equalsIgnoreCase("Placemark")) {
			inPlacemark = true;
		} 
		else if (localName.equalsIgnoreCase("hAccuracy")){
			inAccuracy = true;
			accuracy = 0.0f;
		}
	}

}
