/*
 * Shared helpers for the STB UPnP code. They read the status and outputs of an ActionResult, wrap
 * XML fragments in a root element and flatten repeated elements into maps of child text. Others
 * query RCManager for the connected STB's uuid or pairing state.
 */
package unnamed;

import com.solvolia.rc.RCException;
import com.solvolia.rc.RCManager;
import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.RCStb;
import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class XmlUtils {
    private static final Map cache = new HashMap();
    private static final Map weakCache = new WeakHashMap();

    public static RCReturnCode toReturnCode(ActionResult result) {
        String executionStatus = result.outputs.get("executionStatus");
        // executionStatus, when present, must be a decimal integer and takes precedence over the
        // result's own return code; otherwise the code comes from ActionResult.getReturnCode.
        return executionStatus != null ? RCReturnCode.get(Integer.parseInt(executionStatus)) : result.getReturnCode();
    }

    public static String getOutput(ActionResult result, String name) {
        return result.outputs.get(name);
    }

    /**
     * Example: "<a>1</a>" becomes "<?xml version="1.0"?> <root><a>1</a></root>"; null gives an
     * empty root element.
     */
    public static String wrapXml(String serializedList) {
        StringBuffer serializedListBuffer = new StringBuffer();
        serializedListBuffer.append("<?xml version=\"1.0\"?> ");
        serializedListBuffer.append("<root>");
        if (serializedList != null) {
            serializedListBuffer.append(serializedList);
        }
        serializedListBuffer.append("</root>");
        return serializedListBuffer.toString();
    }

    // Collects one map per rootTag element, holding the text of the child tags listed in filterTags
    public static synchronized List parseElements(String xml, String rootTag, List filterTags) throws XmlPullParserException, IOException {
        // Runs under the XmlUtils class monitor, so concurrent callers such as the ChannelInfo,
        // ModalResponse and VolumeState parsers are serialized.
        List result;
        synchronized (XmlUtils.class) {
            String currentTag = null;
            result = new ArrayList();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            boolean isFinished = false;
            Map info = null;
            int eventType = xpp.getEventType();
            while (eventType != 1) {
                switch (eventType) {
                    case 2:
                        currentTag = xpp.getName();
                        // A start tag other than rootTag only records its name; a rootTag start
                        // begins a fresh map, replacing any unfinished one.
                        if (!currentTag.equals(rootTag)) {
                            isFinished = false;
                            break;
                        }
                        info = new HashMap();
                        isFinished = false;
                        break;
                    case 3:
                        currentTag = xpp.getName();
                        if (!currentTag.equals(rootTag)) {
                            // After any end tag, text is ignored until the next start tag, so
                            // whitespace between siblings is not stored.
                            isFinished = true;
                            break;
                        }
                        result.add(info);
                        isFinished = true;
                        break;
                    case 4:
                        // A repeated child tag overwrites the earlier text. Example:
                        // "<root><level>5</level><isMuted>1</isMuted></root>" with rootTag root
                        // and filter [level, isMuted] yields one map {level=5, isMuted=1}.
                        if (!isFinished && filterTags.contains(currentTag)) {
                            info.put(currentTag, xpp.getText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        }
        return result;
    }

    /**
     * Returns null when the connected STB's uuid cannot be obtained or no STB is connected.
     */
    public static String getStbUuid() {
        String uuid = null;
        try {
            RCStb stb = RCManager.getInstance().getConnectedSTB();
            uuid = stb != null ? stb.getUuid() : null;
        } catch (RCException e) {
            if (Logger.isErrorEnabled()) {
                Logger.log(4, XmlUtils.class.getName(), "Get STB uuid is not succesful", e);
            }
        }
        return uuid;
    }

    private XmlUtils() {
    }

    public static void checkPaired() throws RCException {
        boolean value;
        // An RCException from isPaired counts as not paired, so both a failure and false end in
        // RCException "not registered".
        try {
            value = RCManager.getInstance().isPaired();
        } catch (RCException e) {
            e.printStackTrace();
            value = false;
        }
        if (!value) {
            throw new RCException("not registered");
        }
    }
}
