/*
 * Reads the STB-State UPnP service's state on request and turns pushed state updates into
 * RCStbUIStateEvent notifications for observers. getStbState sends GetStbState and parses its
 * stbState output with ModalResponse.parseModalResponse, and onUpdate parses pushed data the same
 * way.
 */
package unnamed;

import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.event.RCStbUIStateEvent;
import com.solvolia.rc.log.Logger;

import java.util.List;
import java.util.Observable;
import java.util.Vector;

public class StbStateService extends Observable implements UpdateListener {
	private List listeners = new Vector();
	StbStateService() {
		
	}
	/**
	 * Returns null unless the action succeeds and its return code is RCReturnCodeOK; rstParam
	 * always receives the code.
	 */
	public static ModalResponse getStbState(CallResult rstParam) {
		ModalResponse response = null;
		ActionResult result = StbUpnpManager.sendAction("GetStbState", "urn:nds-com:serviceId:STB-State", null);
		if (!result.success) {
			if ( Logger.isDebugEnabled() )
		       {
		           Logger.log(1, VolumeService.class, "getStbStateWithUuid", String.format("UPNP Action %s is failed", "GetStbState"));
		       }
		    rstParam.returnCode = RCReturnCode.RCReturnCodeFailed;
		    return response;
		} else 
		{
			rstParam.returnCode = XmlUtils.toReturnCode(result);
			if ( RCReturnCode.RCReturnCodeOK != rstParam.returnCode)
	        {
	           if ( Logger.isDebugEnabled() )
	           {
	               Logger.log(1, VolumeService.class, "getStbStateWithUuid", String.format("UPNP Action %s is failed", "GetStbState"));
	           }
	           return response;
	        }
	        String stbState = XmlUtils.getOutput(result, "stbState");
	         response = ModalResponse.parseModalResponse(stbState);
	    }
		return response;
	}
		
	
	public static void subscribe() {
		StbUpnpManager.subscribe("urn:nds-com:serviceId:STB-State");
	}
	@Override
	public final void onUpdate(String serviceId, String data) {
		ModalResponse value = ModalResponse.parseModalResponse(data);
		setChanged();
		notifyObservers(new RCStbUIStateEvent(this, value.modalState.getStbModelState()));
	}
	
	public static String getServiceId() {
		return "urn:nds-com:serviceId:STB-State";
	}

}
