/*
 * Turns an XML string of CD elements into ChannelDescriptor objects, one per element, copying the
 * locator, name, hash and logoURI child texts. XmlUtils.parseElements does the reading and returns
 * one map per element, and parseChannels then copies each map into a new descriptor in the same
 * order.
 */
package unnamed;

import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ChannelDescriptor {

	public String locator;
	public String hash;
	public String name;
	public String logoUri;
	
	ChannelDescriptor() {

	}
	
		/**
		 * Returns null when parsing throws, after logging at error level; a document with no CD
		 * elements gives an empty array.
		 */
		static ChannelDescriptor[] parseChannels(String channelsXML) {
		
		ChannelDescriptor[] retVal = null;
		
		List elements = new ArrayList();
		elements.add("locator");
		elements.add("name");
		elements.add("hash");
		elements.add("logoURI");
		
		List<HashMap> list = null;
		try {
			list = XmlUtils.parseElements(channelsXML, "CD", elements);
		} catch ( XmlPullParserException e )
		{
			if ( Logger.isErrorEnabled() )
			{
				Logger.log( 4, ChannelDescriptor.class.getName(),"parse", "XML parsing is not success", e );
			}
			return retVal;
		}
		catch ( IOException e )
		{
			if ( Logger.isErrorEnabled() )
			{
				Logger.log( 4, ChannelDescriptor.class.getName(),"parse", "XML parsing is not success", e );
			}
			return retVal;
		}
		
		retVal = new ChannelDescriptor[list.size() ];
		
		for ( int count = 0; count < list.size(); count++ )
		{
			HashMap map = list.get(count);
			
			ChannelDescriptor channel = new ChannelDescriptor();
			
			channel.hash = (String)map.get("hash");
			channel.locator = (String)map.get("locator");
			channel.name = (String)map.get("name");
			String logoUri = null;
			// A missing logoURI becomes the empty string, while the other three fields stay null
			// when absent.
			if ((logoUri = (String)map.get("logoURI")) == null) {
				logoUri = "";
			}
			channel.logoUri = logoUri;
			retVal[count] = channel;
		}
		
		return retVal;
	}
}
