/*
 * Wraps a UPnP channel service, identified by the id from getServiceId. getChannelInfo and
 * getChannelDetails send actions through StbUpnpManager, store the outcome in the caller's
 * CallResult and parse the returned output into channel references or descriptors. When an
 * instance is registered as an UpdateListener, onUpdate passes each pushed variable change
 * straight to its Observable observers without parsing it.
 */
package unnamed;

import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

public final class ChannelService extends Observable implements UpdateListener {

    private List observers = new Vector();

    public static String getServiceId() {
        return "urn:nds-com:serviceId:Channel";
    }

    public static void subscribe() {
        StbUpnpManager.subscribe(getServiceId());
    }

    ChannelService() {
        super();
    }

    /**
     * Requests the channel info and parses it into channel references.
     */
    public static ChannelRef[] getChannelInfo(CallResult result) {
        ChannelRef[] output = null;

        // No input arguments are needed. Output is parsed only when the transport succeeded and
        // the return code is OK; otherwise null is returned.
        ActionResult actionOutput = StbUpnpManager.sendAction("GetChannelInfo", getServiceId(), null);
        if (!actionOutput.success) {
            if (Logger.isDebugEnabled()) {
                Logger.log(1, VolumeService.class, "getChannelInfoUuid", String.format("UPNP Action %s is failed", "GetChannelInfo"));
            }
            result.returnCode = RCReturnCode.RCReturnCodeFailed;
        } else {
            result.returnCode = XmlUtils.toReturnCode(actionOutput);
            if (RCReturnCode.RCReturnCodeOK != result.returnCode) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(1, VolumeService.class, "getChannelInfoUuid", String.format("UPNP Action %s is failed", "GetChannelInfo"));
                }
            } else {
                String channelInfoStr = XmlUtils.getOutput(actionOutput, "channelInfo");
                output = ChannelRef.parseChannelRefs(channelInfoStr);
            }
        }
        return output;
    }

    /**
     * Fetches descriptors for the given channel locators in one action and returns null only when
     * the transport fails.
     */
    public static ChannelDescriptor[] getChannelDetails(String[] locators, CallResult result) {
        ChannelDescriptor[] output;

        // All locators are wrapped as elements named "locator" and sent as the single "locators"
        // argument. A null array makes Arrays.asList throw before any action is sent.
        String locatorsXml = StbUpnpManager.toXmlElements(Arrays.asList(locators), "locator");

        HashMap<String, String> inputMap = new HashMap<>();
        inputMap.put("locators", locatorsXml);

        ActionResult actionOutput = StbUpnpManager.sendAction("GetChannelDetails", getServiceId(), inputMap);
        if (!actionOutput.success) {
            if (Logger.isDebugEnabled()) {
                Logger.log(1, VolumeService.class, "getChannelDetail", String.format("UPNP Action %s is failed", "GetChannelDetails"));
            }
            result.returnCode = RCReturnCode.RCReturnCodeFailed;
            output = null;
        } else {
            // Here the return code comes from actionOutput.getReturnCode, and the details output
            // is parsed whatever that code is. A caller can therefore receive parsed descriptors
            // together with a non-OK code.
            result.returnCode = actionOutput.getReturnCode();
            String channelDetailsStr = XmlUtils.getOutput(actionOutput, "channelDetails");
            output = ChannelDescriptor.parseChannels(channelDetailsStr);
        }
        return output;
    }

    /**
     * The asynchronous update.
     * @param variableName name of the changed variable.
     * @param newValue indicates the new value of a given variable.
     */
    @Override
    public final void onUpdate(String variableName, String newValue) {

        // Observers receive a two-element array of the variable name and the raw value, where the
        // other services send parsed objects.
        setChanged();
        notifyObservers(new String[]{variableName, newValue});

    }
}
