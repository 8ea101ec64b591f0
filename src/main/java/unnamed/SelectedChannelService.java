/*
 * Reads and sets the selected channel of a UPnP channel-selection service through StbUpnpManager,
 * storing each outcome in the caller's CallResult. The last selection parsed is kept in the static
 * selectedChannel. It is updated by a successful getSelectedChannel and by every pushed update,
 * which onUpdate also sends to its Observable observers as a parsed ChannelInfo. subscribe asks
 * the manager for updates on this service id.
 */
package unnamed;

import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

public final class SelectedChannelService extends Observable implements UpdateListener {
    /**
     * Shared by every instance, because it is static. A failed get leaves it unchanged, but every
     * pushed update overwrites it.
     */
    private static ChannelInfo selectedChannel = null;
    private List observers = new Vector();

    public static String getServiceId() {
        return "urn:nds-com:serviceId:Channel-Selection";
    }

    public static void subscribe() {
        StbUpnpManager.subscribe(getServiceId());
    }

    SelectedChannelService() {
        super();
    }

    /** Returns the currently selected channel. */
    public static ChannelInfo getSelectedChannel(CallResult result) {
        ChannelInfo output = null;

        ActionResult actionOutput = StbUpnpManager.sendAction("GetSelectedChannel", getServiceId(), null);
        if (!actionOutput.success) {
            if (Logger.isDebugEnabled()) {
                Logger.log(1, VolumeService.class, "getSelectedChannelUuid", String.format("UPNP Action %s is failed", "GetSelectedChannel"));
            }
            result.returnCode = RCReturnCode.RCReturnCodeFailed;
        } else {
            result.returnCode = XmlUtils.toReturnCode(actionOutput);
            if (RCReturnCode.RCReturnCodeOK != result.returnCode) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(1, VolumeService.class, "getSelectedChannelUuid", String.format("UPNP Action %s is failed", "GetSelectedChannel"));
                }
                // A non-OK return code yields null and leaves the stored selection unchanged.
                output = null;
            } else {
                // populate out
                String selectedChannelStr = XmlUtils.getOutput(actionOutput, "selectedChannel");
                output = ChannelInfo.parseChannelInfo(selectedChannelStr);
                // The stored selection is replaced only after an OK response has been parsed.
                selectedChannel = output;
            }
        }
        return output;
    }

    /** Sets the selected channel.  */
    public static void setSelectedChannel(String channelListId, String locator, int channelNumber, CallResult result) {

        HashMap<String, String> inputMap = new HashMap<>();
        inputMap.put("channelListId", channelListId);
        // The channel number is sent as decimal text; for example, 42 becomes "42". All three
        // arguments go in one action.
        inputMap.put("channelNumber", String.format("%d", channelNumber));
        inputMap.put("locator", locator);
        ActionResult actionOutput = StbUpnpManager.sendAction("SetSelectedChannel", getServiceId(), inputMap);

        // No value is returned, so the caller learns the outcome only from result.returnCode.
        if (!actionOutput.success) {
            if (Logger.isDebugEnabled()) {
                Logger.log(1, VolumeService.class, "setSelectedChannel", String.format("UPNP Action %s is failed", "SetSelectedChannel"));
            }
            result.returnCode = RCReturnCode.RCReturnCodeFailed;
        } else {
            result.returnCode = XmlUtils.toReturnCode(actionOutput);
            if (RCReturnCode.RCReturnCodeOK != result.returnCode) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(1, VolumeService.class, "setSelectedChannel", String.format("UPNP Action %s is failed", "SetSelectedChannel"));
                }
            }
        }
    }

    /**
     * The asynchronous update.
     * @param variableName name of the changed variable.
     * @param newValue indicates the new value of a given variable.
     */
    @Override
    public final void onUpdate(String variableName, String newValue) {
        // variableName is ignored, and every pushed value is parsed as a ChannelInfo.
        ChannelInfo result = ChannelInfo.parseChannelInfo(newValue);
        setChanged();
        notifyObservers(result);
        // The stored selection is written after the observers have been notified.
        selectedChannel = result;
    }
}
