/*
 * Builds ChannelListRef objects, each carrying a channel list id and a hash, from XML made of CLI
 * elements. The text first goes through XmlUtils.wrapXml. XmlUtils.parseElements then returns one
 * map per element, and each map's channelListId and hash strings are copied over in order. The
 * parse method is static synchronized, so calls lock on the class.
 */
package unnamed;

import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ChannelListRef {
	
	public String channelListId;
	public String hash;
	
	ChannelListRef() {

	}
	
	/**
	 * The input goes through XmlUtils.wrapXml and is read with CLI as the element name, one CLI
	 * element per channel list. Returns null on error, otherwise one ref per element.
	 */
	synchronized static ChannelListRef[] parseChannelListRefs(String channelsXML) {
		
		ChannelListRef[] retVal = null;
		
		List elements = new ArrayList();
		elements.add("channelListId");
		elements.add("hash");
		
		List<HashMap> list = null;
		try {
			list = XmlUtils.parseElements(XmlUtils.wrapXml(channelsXML), "CLI", elements);
		} catch ( XmlPullParserException e )
		{
			if ( Logger.isErrorEnabled() )
			{
				Logger.log( 4, ChannelListRef.class.getName(),"parse", "XML parsing is not success", e );
			}
			return retVal;
		}
		catch ( IOException e )
		{
			if ( Logger.isErrorEnabled() )
			{
				Logger.log( 4, ChannelListRef.class.getName(),"parse", "XML parsing is not success", e );
			}
			return retVal;
		}
		
		// Zero CLI elements give an empty array, not null.
		retVal = new ChannelListRef[list.size() ];
		
		for ( int count = 0; count < list.size(); count++ ) {
			
			HashMap map = list.get(count);
			
			ChannelListRef channelListRef = new ChannelListRef();
			// A CLI element without channelListId or hash leaves the matching field null.
			String channelListIdStr = (String)map.get("channelListId");
			String hashStr = (String)map.get("hash");
			channelListRef.channelListId = channelListIdStr;
			channelListRef.hash = hashStr;
			retVal[count] = channelListRef;
			
		}
		
		return retVal;
	}

}
