/*
 * Parses a volume XML fragment into a VolumeState holding a level and a muted flag.
 * XmlUtils.wrapXml wraps the fragment, and XmlUtils.parseElements extracts the level and isMuted
 * texts. level is converted to int with a default of 0, and muted is set only when isMuted is
 * exactly "1".
 */
package unnamed;

import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class VolumeState implements Cloneable {
    public boolean muted;
    public int level;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns null only when the XML cannot be parsed; the whole parse holds the VolumeState class
     * monitor.
     */
    static synchronized VolumeState parseVolumeState(String xml) {
        VolumeState result;
        synchronized (VolumeState.class) {
            boolean isMuted = false;
            int currentVolume = 0;
            result = null;
            Map map = null;
            List elementNames = new ArrayList();
            elementNames.add("level");
            elementNames.add("isMuted");
            List results;
            try {
                results = XmlUtils.parseElements(XmlUtils.wrapXml(xml), "root", elementNames);
            } catch (XmlPullParserException e) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, VolumeState.class.getName(), "parse", "XML parsing is not success", e);
                }
                return result;
            } catch (IOException e2) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, VolumeState.class.getName(), "parse", "XML parsing is not success", e2);
                }
                return result;
            }
            // wrapXml's outer root guarantees at least one map, so index 0 exists.
            map = (HashMap) results.get(0);
            try {
                currentVolume = Integer.parseInt((String) map.get("level"));
            } catch (NumberFormatException e3) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, VolumeState.class.getName(), "parse", "XML parsing is not success", e3);
                }
            }
            try {
                // Any other value, including "true", "0" or a missing element, yields false.
                isMuted = "1".equals((String) map.get("isMuted"));
            } catch (NumberFormatException e32) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, VolumeState.class.getName(), "parse", "XML parsing is not success", e32);
                }
            }
            VolumeState volumeState = new VolumeState();
            volumeState.level = currentVolume;
            volumeState.muted = isMuted;
            result = volumeState;
        }
        return result;
    }

    @Override
    public String toString() {
        return "volume level : " + this.level + " mute : " + this.muted;
    }
}
