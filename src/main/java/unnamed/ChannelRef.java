/*
 * Turns XML made of CI elements into ChannelRef objects through XmlUtils.parseElements, one per
 * element in order. Each object holds a public locator and a hash that only this class can read.
 */
package unnamed;

import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ChannelRef {

	public String locator;
	private String hash;
	
	ChannelRef() {

	}
	
	/**
	 * Returns null after error-level logging if parsing throws; an input without CI elements gives
	 * an empty array.
	 */
	static ChannelRef[] parseChannelRefs(String channelsXML) {
		
		ChannelRef[] retVal = null;
		
		List elements = new ArrayList();
		elements.add("locator");
		elements.add("hash");
		
		List<HashMap> list = null;
		try {
			list = XmlUtils.parseElements(channelsXML, "CI", elements);
		} catch ( XmlPullParserException e )
		{
			if ( Logger.isErrorEnabled() )
			{
				Logger.log( 4, ChannelRef.class.getName(),"parse", "XML parsing is not success", e );
			}
			return retVal;
		}
		catch ( IOException e )
		{
			if ( Logger.isErrorEnabled() )
			{
				Logger.log( 4, ChannelRef.class.getName(),"parse", "XML parsing is not success", e );
			}
			return retVal;
		}
		
		retVal = new ChannelRef[list.size() ];
		
		for ( int count = 0; count < list.size(); count++ )
		{
			HashMap map = list.get(count);
			
			ChannelRef channelRef = new ChannelRef();
			// The ref is stored before its fields are set; the array holds the same object, so
			// this order does not change the result.
			retVal[count] = channelRef;
			channelRef.hash = (String)map.get("hash");
			channelRef.locator = (String)map.get("locator");
			
		}
		
		return retVal;
	}
}
