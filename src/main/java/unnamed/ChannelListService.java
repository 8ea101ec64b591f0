/*
 * Wraps a UPnP channel-list service, identified by the id from getServiceId, behind two static
 * request methods and one push handler. Each request sends a named action through StbUpnpManager,
 * writes the outcome into the caller's CallResult and parses the named output argument into
 * channel-list objects. When an instance is registered as an UpdateListener, onUpdate parses each
 * pushed value as channel list references and hands the array to its Observable observers.
 * subscribe asks the manager for updates on this service id.
 */
package unnamed;

import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

public class ChannelListService extends Observable implements UpdateListener {

    private List observers = new Vector();

    public static String getServiceId() {
        return "urn:nds-com:serviceId:Channel-List";
    }

    public static void subscribe() {
        StbUpnpManager.subscribe(getServiceId());
    }

    ChannelListService() {
        super();
    }

    /**
     *  Returns the references of all channel lists.
     */
    public static ChannelListRef[] getChannelListInfo(CallResult result) {
        ChannelListRef[] output = null;

        // The action takes no input arguments, so a null argument map is passed.
        ActionResult actionOutput = StbUpnpManager.sendAction("GetChannelListInfo", getServiceId(), null);
        // Failure is checked at two levels: the transport result first, then the return code
        // inside the response. In both failure cases output stays null, so callers must look at
        // result.returnCode rather than expect an empty array.
        if (!actionOutput.success) {
            if (Logger.isDebugEnabled()) {
                Logger.log(1, ChannelListService.class, "getChannelListInfo", String.format("UPNP Action %s is failed", "GetChannelListInfo"));
            }
            result.returnCode = RCReturnCode.RCReturnCodeFailed;
        } else {
            result.returnCode = XmlUtils.toReturnCode(actionOutput);
            if (RCReturnCode.RCReturnCodeOK != result.returnCode) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(1, ChannelListService.class, "getChannelListInfo", String.format("UPNP Action %s is failed", "GetChannelListInfo"));
                }
            } else {
                // The output argument key is passed exactly as written here and must match the
                // name the service sends.
                String outChannnelListInfoStr = XmlUtils.getOutput(actionOutput, "channnelListInfo");
                new ChannelListRef();
                output = ChannelListRef.parseChannelListRefs(outChannnelListInfoStr);
            }
        }
        return output;
    }

    /**
     * Returns the channels belonging to the given channel list.
     */
    public static ChannelList getChannelListDetail(String channelListId, CallResult result) {
        ChannelList output = null;

        HashMap<String, String> inputMap = new HashMap<>();
        inputMap.put("channelListId", channelListId);
        // The id is sent as the single "channelListId" argument; a failed call leaves output null
        // as in getChannelListInfo.
        ActionResult actionOutput = StbUpnpManager.sendAction("GetChannelListDetail", getServiceId(), inputMap);
        if (!actionOutput.success) {
            if (Logger.isDebugEnabled()) {
                Logger.log(1, ChannelListService.class, "getChannelListDetail", String.format("UPNP Action %s is failed", "GetChannelListDetail"));
            }
            result.returnCode = RCReturnCode.RCReturnCodeFailed;
        } else {
            result.returnCode = XmlUtils.toReturnCode(actionOutput);
            if (RCReturnCode.RCReturnCodeOK != result.returnCode) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(1, ChannelListService.class, "getChannelListDetail", String.format("UPNP Action %s is failed", "GetChannelListDetail"));
                }
            } else {
                String outChannelListDetailStr = XmlUtils.getOutput(actionOutput, "channelListDetail");
                output = ChannelList.parseChannelList(outChannelListDetailStr);
            }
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
        // variableName is ignored, so every pushed value is parsed as a list of channel list
        // references.
        ChannelListRef[] result = ChannelListRef.parseChannelListRefs(newValue);
        // setChanged must come first, because Observable.notifyObservers delivers nothing unless
        // the object is marked as changed.
        setChanged();
        notifyObservers(result);
    }
}
