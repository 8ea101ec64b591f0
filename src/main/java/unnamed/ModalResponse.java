/*
 * Turns a modal-state XML fragment into a ModalResponse. The fragment is wrapped in a root
 * element, and parseElements extracts modalState, eventNumber and errorMessage; the numeric ones
 * default to 0 when absent or non-numeric. The integer modalState is mapped through
 * RCStbModalState.get. Only modalState is readable outside the class; eventNumber and errorMessage
 * are private with no accessor.
 */
package unnamed;

import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mhwp.nds.rc.RCStbModalState;

import org.xmlpull.v1.XmlPullParserException;

public class ModalResponse {
    public RCStbModalState modalState;
    private int eventNumber;
    private String errorMessage;

    ModalResponse() {
    }

    /**
     * Returns null only if the XML cannot be parsed; the whole parse holds the ModalResponse class
     * monitor.
     */
    static synchronized ModalResponse parseModalResponse(String xml) {
        ModalResponse result;
        synchronized (ModalResponse.class) {
            int modalState = 0;
            result = null;
            Map map = null;
            int eventNumber = 0;
            List keys = new ArrayList();
            keys.add("modalState");
            keys.add("eventNumber");
            keys.add("errorMessage");
            List res;
            try {
                res = XmlUtils.parseElements(XmlUtils.wrapXml(xml), "root", keys);
            } catch (XmlPullParserException e) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, ModalResponse.class.getName(), "parse", "XML parsing is not success", e);
                }
                return result;
            } catch (IOException e2) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, ModalResponse.class.getName(), "parse", "XML parsing is not success", e2);
                }
                return result;
            }
            // wrapXml supplies the outer root element, so at least one map is present at index 0.
            map = (HashMap) res.get(0);
            try {
                eventNumber = Integer.parseInt((String) map.get("eventNumber"));
            } catch (NumberFormatException e3) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, StbStateService.class.getName(), "parse", "XML parsing is not success", e3);
                }
            }
            try {
                // A missing or non-numeric modalState leaves 0, which is then passed to
                // RCStbModalState.get.
                modalState = Integer.parseInt((String) map.get("modalState"));
            } catch (NumberFormatException e32) {
                if (Logger.isErrorEnabled()) {
                    Logger.log(4, StbStateService.class.getName(), "parse", "XML parsing is not success", e32);
                }
            }
            // Null when the fragment has no errorMessage element.
            String errorMessage = (String) map.get("errorMessage");
            ModalResponse modalResponse = new ModalResponse();
            modalResponse.errorMessage = errorMessage;
            modalResponse.eventNumber = eventNumber;
            modalResponse.modalState = RCStbModalState.get(modalState);
            result = modalResponse;
        }
        return result;
    }
}
