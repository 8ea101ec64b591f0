/*
 * Controls the Volume UPnP service: reading the volume state, setting the level and setting mute,
 * each reported through a CallResult. A static currentVolume keeps the last known state.
 * getVolumeState refreshes it on a good reply and falls back to it otherwise, and onUpdate
 * replaces it when pushed data arrives, after telling observers the old and new states.
 */
package unnamed;

import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

public class VolumeService extends Observable implements UpdateListener {
	/**
	 * Shared by all instances and the static getter; null until a successful read or an update
	 * arrives.
	 */
	private static VolumeState currentVolume = null;	
	private List listeners = new Vector();
	
	VolumeService() {
		
	}
	
	/**
	 * On a failed action or a non-OK code this returns the cached state, which may be null,
	 * instead of parsing a reply.
	 */
	public static VolumeState getVolumeState(CallResult rstParam) {
		VolumeState volume = null;
		ActionResult result = StbUpnpManager.sendAction("GetVolumeState", "urn:nds-com:serviceId:Volume", null);
		if (!result.success) {
			if ( Logger.isDebugEnabled() )
	           {
	               Logger.log(1, VolumeService.class, "getVolumeStateUuid", String.format("UPNP Action %s is failed", "GetVolumeState"));
	           }
			rstParam.returnCode = RCReturnCode.RCReturnCodeFailed;
			volume = currentVolume;
		} else {
			rstParam.returnCode = XmlUtils.toReturnCode(result);
			if ( RCReturnCode.RCReturnCodeOK != rstParam.returnCode)
	        {
	           if ( Logger.isDebugEnabled() )
	           {
	               Logger.log(1, VolumeService.class, "getVolumeStateUuid", String.format("UPNP Action %s is failed", "GetVolumeState"));
	           }
	           volume = currentVolume;
	        } 
			else {
				 volume = VolumeState.parseVolumeState(XmlUtils.getOutput(result, "volumeState"));
				 currentVolume = volume;
			} 
	
		}		
		return volume;
	}
	
	public static void  setVolumeLevel(int level, CallResult rstParam) {
		HashMap<String, String> params = new HashMap<String, String>();
		ActionResult result = null;
		// The level goes out as plain decimal digits, e.g. 35 becomes "35".
		params.put("level", String.format("%d", level));
		result = StbUpnpManager.sendAction("SetVolumeLevel", "urn:nds-com:serviceId:Volume", params);
		if (!result.success) {
			if ( Logger.isDebugEnabled() )
	           {
	               Logger.log(1, VolumeService.class, "SetVolumeLevel", String.format("UPNP Action %s is failed", "SetVolumeLevel"));
	           }
			rstParam.returnCode = RCReturnCode.RCReturnCodeFailed;
			}
		else {
		rstParam.returnCode = XmlUtils.toReturnCode(result);
		}
	}
	
	public static void setMute(boolean isMuted, CallResult rstParam) {
		ActionResult result = null;
		HashMap<String, String> params = new HashMap<String, String>();
		// The flag goes out as 1 for muted and 0 for unmuted.
		params.put("isMuted", String.format("%d", isMuted ? 1 : 0));
		result = StbUpnpManager.sendAction("SetMute", "urn:nds-com:serviceId:Volume", params);
		if (!result.success) {
			if ( Logger.isDebugEnabled() )
	           {
	               Logger.log(1, VolumeService.class, "SetMute", String.format("UPNP Action %s is failed", "SetMute"));
	           }
			rstParam.returnCode = RCReturnCode.RCReturnCodeFailed;
		}
		else {
		rstParam.returnCode = XmlUtils.toReturnCode(result);
		}
	}
    public static void subscribe() {
    	StbUpnpManager.subscribe("urn:nds-com:serviceId:Volume");
    }
    
	@Override
	public final void onUpdate(String serviceId, String data) {
		VolumeState volume = VolumeState.parseVolumeState(data);
		setChanged();
		// Observers get {previous, new}. currentVolume is overwritten only after notifying, so the
		// first element is the state before this update and may be null.
		notifyObservers(new VolumeState[] {currentVolume, volume});
		currentVolume = volume;
	}
	
	public static String getServiceId() {
		return "urn:nds-com:serviceId:Volume";
	}

}
