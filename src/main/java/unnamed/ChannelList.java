/*
 * Reads a channel list document into a ChannelList: the list's own name and hash plus one
 * ChannelListEntry for each entry element. parseChannelList hands the XML to parseElements, a
 * pull-parser loop that returns a map of list-level texts by tag name and, under the key
 * ChannelListEntry, a Vector of entries in document order. Both methods are static synchronized,
 * so they lock on the class and only one parse runs at a time.
 */
package unnamed;

import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChannelList {
	public String name;
	public String hash;
	public ChannelListEntry[] entries;
	
	ChannelList() {
		
	}	   
	
	/**
	 * Returns null after logging if parsing throws; otherwise entries has one slot per entry
	 * element, and is empty when there are none.
	 */
	synchronized static ChannelList parseChannelList(String channelListXML) {
		
		ChannelList retVal = null;
		
		List elements = new ArrayList();
		elements.add("locator");
		elements.add("number");
		elements.add("name");
		elements.add("hash");
		
		HashMap map = null;
		
		try {
			map = parseElements(channelListXML, "entry", elements);
		
		} catch ( XmlPullParserException e )
		{
			if ( Logger.isErrorEnabled() )
			{
				Logger.log( 4, ChannelList.class.getName(),"parse", "XML parsing is not success", e );
			}
			return retVal;
		}
		catch ( IOException e )
		{
			if ( Logger.isErrorEnabled() )
			{
				Logger.log( 4, ChannelList.class.getName(),"parse", "XML parsing is not success", e );
			}
			return retVal;
		}
		
		retVal = new ChannelList();
		
		retVal.name = (String)map.get("name");
		retVal.hash = (String)map.get("hash");
		Vector entryList = (Vector)map.get( "ChannelListEntry" );
		retVal.entries = new ChannelListEntry[entryList.size()];
		retVal.entries = (ChannelListEntry[])entryList.toArray( retVal.entries );
	
		
		return retVal;
	}
	
	/**
	 * Text is taken only right after a start tag and before any end tag, so whitespace between a
	 * closing tag and the next opening tag is skipped. Outside an entry, the text of any tag named
	 * in keys goes into the map, and a later one replaces an earlier one; inside an entry only
	 * number and locator are kept. For
	 * <list><name>A</name><entry><number>5</number><locator>L</locator></entry></list> the map
	 * gets name A and one entry with number 5 and locator L.
	 */
	private synchronized static HashMap parseElements(String xml, String rootName, List keys) throws XmlPullParserException, IOException{

    	
        String name = null;
        HashMap result = new HashMap();
        Vector entryList = new  Vector();
        boolean openTag = false;
        boolean closeTag = false;
         
      //Get the instance using a factory
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser pullParser = factory.newPullParser();
            StringReader sr = new StringReader(xml);
            pullParser.setInput(sr);
            
            int eventType = -1;
            eventType = pullParser.getEventType();
            
            ChannelListEntry entry = null;
            /**
             * Note how we check for the end of document constant 
             */
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                     name = pullParser.getName();
                     // A fresh entry object is made here and is added to the Vector only when its
                     // matching end tag is seen.
                     if (name.equals(rootName)) {
                   	  entry = new ChannelListEntry();
                    	  openTag = true;
                    	  closeTag = false;
                    	  
                      } else { 
                    	  closeTag = false;                   	  
                    }
                }
                else if(eventType == XmlPullParser.END_TAG)
                {                	
                     name = pullParser.getName();   
                     if (name.equals(rootName)) {
                    	 entryList.add(entry);
                    	 openTag = false;
                    	 closeTag = true;
                      } else  closeTag = true;
                }
                else if (eventType == XmlPullParser.TEXT)
                {                	
                	if ( !closeTag ) {
                		if (keys.contains(name) && !openTag) {
                			result.put(name, pullParser.getText());
                		}                
                		if (openTag) {
                			// The number text must be a decimal integer, e.g. "5" gives 5; any
                			// other text throws NumberFormatException out of this method.
                			if (name.equals("number")) {
                				entry.number = Integer.parseInt(pullParser.getText());
                			}
                			if (name.equals("locator")) {
                				entry.locator = pullParser.getText();
                			}
                		}
                	}
                }
                eventType = pullParser.next();
            }
            
        result.put("ChannelListEntry", entryList);
        return result;
    }
}
