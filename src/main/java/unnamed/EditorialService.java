/*
 * Calls the Editorial-Data UPnP service through StbUpnpManager. It fetches update info as
 * DateLocator arrays, schedule events for a channel and time slot, and a single event's key-value
 * attributes. Each call sends one named action and reads named outputs from the ActionResult with
 * XmlUtils. An instance also acts as an UpdateListener and an Observable, passing pushed update
 * data on to observers as parsed DateLocator arrays.
 */
package unnamed;

import com.solvolia.rc.RCChannel;
import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.xmlpull.v1.XmlPullParserException;

public final class EditorialService extends Observable implements UpdateListener {
	
	/**
	 * Bundles the channel that was asked about with its parsed events and the lastUpdate value,
	 * which is -1 when it is absent or not a number.
	 */
	public final static class EventInfo {
		public ScheduleEvent[] events;
		public int lastUpdate;
		public RCChannel channel;
		public EventInfo(RCChannel channel, ScheduleEvent events[], int lastUpdate) {
			this.events = events;
			this.lastUpdate = lastUpdate;
			this.channel = channel;
		}
	}
	EditorialService() {
		
	}
	
	/**
	 * Sets rstParam to RCReturnCodeFailed when the action fails, and otherwise to the code from
	 * XmlUtils.toReturnCode. The updateInfo output is parsed only when that code is
	 * RCReturnCodeOK, so any other outcome returns null.
	 */
	public static DateLocator[] getUpdateInfo (CallResult rstParam) {
		DateLocator dateInfo[] = null;
		ActionResult result = StbUpnpManager.sendAction("GetUpdateInfo", "urn:nds-com:serviceId:Editorial-Data", null);
		if (!result.success) {
			 if ( Logger.isDebugEnabled() )
		        {
		           Logger.log(1, VolumeService.class, "getUpdateInfoUuid", String.format("UPNP Action %s is failed", "GetUpdateInfo"));
		        }
			 rstParam.returnCode = RCReturnCode.RCReturnCodeFailed;
		} else {
			rstParam.returnCode = XmlUtils.toReturnCode(result);
			if ( RCReturnCode.RCReturnCodeOK != rstParam.returnCode)
	        {
	           if ( Logger.isDebugEnabled() )
	           {
	              Logger.log(1, VolumeService.class, "getUpdateInfoUuid", String.format("UPNP Action %s is failed", "GetUpdateInfo"));
	           }
	        }
			else {
			 String dateLocators =  XmlUtils.getOutput(result, "updateInfo");
			 dateInfo = DateLocator.parseDateLocators(dateLocators);
			}
		}
		return dateInfo;
	}
	
	/**
	 * Only ranges[0] is encoded, since the loop runs once, so ranges must hold at least one
	 * element. The slot goes out as a timeSlot element around TS elements built from startDate and
	 * duration; a range from 1500 to 5100 sends duration 3600.
	 */
	public static EventInfo getEventInfo(RCChannel channel, String langCode, TimeRange[] ranges) {
		String locator = channel.getLocator();
		ScheduleEvent[] events = null;
		List<String> meArr = new ArrayList<String>();
		for (int i = 0; i <= 0; i++) {
			TimeRange tr = ranges[i];
			// The start time and the slot's length go out as plain decimal digits, e.g. 1500 becomes "1500".
			String startDate = String.format("%d", tr.startTime);
			String duration = String.format("%d", tr.endTime - tr.startTime);
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("startDate", startDate);
			data.put("duration", duration);
			String meXml = StbUpnpManager.toXmlBody(data);
			meArr.add(meXml);
		}			
		String timeSlotParam = String.format("<%s>%s</%s>", "timeSlot", StbUpnpManager.toXmlElements(meArr, "TS"), "timeSlot");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("locator", locator);
		params.put("language", langCode);
		params.put("timeSlot", timeSlotParam);
		ActionResult result = StbUpnpManager.sendAction("GetEventInfo", "urn:nds-com:serviceId:Editorial-Data", params);
		// A failed action has no outputs: no events, no lastUpdate.
		if (!result.success) {
			return new EventInfo(channel, null, -1);
		}
		String eventXml = XmlUtils.getOutput(result, "eventInfo");
		String lastUpdateStr = XmlUtils.getOutput(result, "lastUpdate");
		// Stays -1 when lastUpdate is missing or is not a decimal integer, because
		// Integer.parseInt throws NumberFormatException in both cases, including for null.
		int lastUpdate = -1;
		try {
			lastUpdate = Integer.parseInt(lastUpdateStr);
		} catch (NumberFormatException e) {
			
		}
		// If the event XML fails to parse, the stack trace is printed and events stays null in the
		// returned EventInfo.
		try {
			List<ScheduleEvent> eventList = ScheduleEvent.parse(eventXml);
			events = new ScheduleEvent[eventList.size()];
			events = eventList.toArray(events);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new EventInfo(channel, events, lastUpdate);
	}
	
	/**
	 * The request carries one eventid element built from the event's locator and id; locator L and
	 * id 7 give the inner text <locator>L</locator><id>7</id>, which is passed to toXmlElements
	 * with the tag eventid.
	 */
	public static HashMap<String, String> getEventAttributes(EventId eventId) {
		HashMap<String, String> rtn = new HashMap<String, String>();
		String idElement = String.format("<%s>%s</%s><%s>%s</%s>", "locator", eventId.locator, "locator", "id", eventId.id, "id");
		ArrayList<String> idList = new ArrayList<String>();
		idList.add(idElement);
		String eventParam = StbUpnpManager.toXmlElements(idList, "eventid");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("eventid", eventParam);
		ActionResult result = StbUpnpManager.sendAction("GetEventAttribute", "urn:nds-com:serviceId:Editorial-Data", params);
		// A failed action has no outputs: the map stays empty.
		if (!result.success) {
			return rtn;
		}
		String attrValue = XmlUtils.getOutput(result, "attribute");
		rtn = parseEventAttributes(attrValue);
		return rtn;
	}
	
	/**
	 * Reads AT elements from the wrapped attribute XML into a key-to-value map. A missing value
	 * maps to the empty string, and a repeated key keeps the last value. A parse error is logged
	 * at debug level and yields an empty map.
	 */
	private static HashMap<String, String> parseEventAttributes(String attribute) {
		HashMap<String, String> result = new HashMap<String, String>();
		ArrayList<String> elements  = new ArrayList<String>();
		elements.add("key");
		elements.add("value");
		List<HashMap> list = null;
		try {
			list = XmlUtils.parseElements(XmlUtils.wrapXml(attribute), "AT", elements);
		} catch ( XmlPullParserException e )
		{
			if ( Logger.isDebugEnabled() )
			{
				Logger.log(1,"Exception while parsing event attributes", e);
			}
		}
		catch ( IOException e )
		{
			if ( Logger.isDebugEnabled() )
			{
				Logger.log(1, "Exception while parsing event attributes", e);
			}
		}
		if (list == null) {
			return result;
		}
		for (int i=0; i<list.size(); i++) {
			HashMap e = list.get(i);
			if (e.get("value") != null) {
			 result.put(e.get("key").toString(), e.get("value").toString());
			} else {
				 result.put(e.get("key").toString(), "");
			}
		}
		return result;
	}
	
    public static void subscribe() {
    	StbUpnpManager.subscribe("urn:nds-com:serviceId:Editorial-Data");
    }
    
    public static String getServiceId() {
    	return "urn:nds-com:serviceId:Editorial-Data";
    }

	@Override
	public final void onUpdate(String serviceId, String data) {
		// java.util.Observable delivers notifyObservers only after setChanged, so without this
		// call no observer would be told.
		setChanged();
		notifyObservers(DateLocator.parseDateLocators(data));
	}

}
