/*
 * Parses an XML fragment describing the current channel into a ChannelInfo. XmlUtils.wrapXml wraps
 * the fragment in a root element, and XmlUtils.parseElements reduces it to a map of four child tag
 * texts. The two numeric fields are then converted, defaulting to 0 when absent or non-numeric.
 * Parsing runs under the ChannelInfo class monitor, and XmlUtils.parseElements also locks
 * XmlUtils.class.
 */
package unnamed;

import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ChannelInfo {
    public int channelNumber;
    public String channelListId;
    public String locator;
    private int eventNumber;

    ChannelInfo() {
    }

    /**
     * Returns null only when the XML cannot be parsed; otherwise it returns an object whose string
     * fields are null for missing tags.
     */
    static synchronized ChannelInfo parseChannelInfo(String xml) {
        ChannelInfo result;
        synchronized (ChannelInfo.class) {
            result = null;
            Map map = null;
            int eventNumber = 0;
            int channelNumber = 0;
            List elementNames = new ArrayList();
            elementNames.add("eventNumber");
            elementNames.add("channelListId");
            elementNames.add("locator");
            elementNames.add("channelNumber");
            String data = XmlUtils.wrapXml(xml).toString();
            List results;
            try {
                results = XmlUtils.parseElements(data, "root", elementNames);
            } catch (XmlPullParserException e) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, ChannelInfo.class.getName(), "parse", "XML parsing is not success", e);
                }
                return result;
            } catch (IOException e2) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, ChannelInfo.class.getName(), "parse", "XML parsing is not success", e2);
                }
                return result;
            }
            // Because wrapXml supplies an enclosing root element, parseElements adds at least one
            // map here, so get(0) has an entry.
            map = (HashMap) results.get(0);
            try {
                // Integer.parseInt throws NumberFormatException for a null or non-numeric value,
                // so a missing eventNumber is logged and stays 0.
                eventNumber = Integer.parseInt((String) map.get("eventNumber"));
            } catch (NumberFormatException e3) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, ChannelInfo.class.getName(), "parse", "XML parsing is not success", e3);
                }
            }
            try {
                channelNumber = Integer.parseInt((String) map.get("channelNumber"));
            } catch (NumberFormatException e32) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, ChannelInfo.class.getName(), "parse", "XML parsing is not success", e32);
                }
            }
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.eventNumber = eventNumber;
            channelInfo.channelNumber = channelNumber;
            channelInfo.channelListId = (String) map.get("channelListId");
            channelInfo.locator = (String) map.get("locator");
            result = channelInfo;
        }
        return result;
    }
}
