/*
 * Wraps the four Registration-service UPnP actions: registering with a pairing code,
 * unregistering, asking whether the phone is registered, and requesting pairing. Each action is
 * sent to one chosen device through StbUpnpManager.sendActionToDevice. Every method reports only
 * through the CallResult passed in: RCReturnCodeFailed when the action itself fails, otherwise
 * whatever XmlUtils.toReturnCode reads from the reply.
 */
package unnamed;

import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.log.Logger;

import java.util.HashMap;

public final class RegistrationService {
	
	private static String registrationServiceId = "urn:nds-com:serviceId:Registration";
	private static String registerAction = "RegisterSmartPhone";
	private static String unregisterAction = "UnregisterSmartPhone";
	private static String isRegisteredAction = "IsRegisteredSmartPhone";
	private static String requestPairingAction = "RequestPairing";
	private static String pairingDataKey = "pairingData";
	
	/**
	 * The code goes out as the pairingData argument, and deviceId picks the device that receives
	 * the action.
	 */
	public static void register(String code, String deviceId, CallResult rcRetParam) {
		ActionResult result = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(pairingDataKey, code);
		result = StbUpnpManager.sendActionToDevice(registerAction, registrationServiceId, deviceId, params);
		if (result.success) {
			rcRetParam.returnCode = XmlUtils.toReturnCode(result);
		} else {
			rcRetParam.returnCode = RCReturnCode.RCReturnCodeFailed;
		}
	}
	
	public static void unregister(String deviceId, CallResult rcRetParam) {
		ActionResult result = null;
		result = StbUpnpManager.sendActionToDevice(unregisterAction, registrationServiceId, deviceId, null);
		if (result.success) {
			rcRetParam.returnCode = XmlUtils.toReturnCode(result);
		} else {
			rcRetParam.returnCode = RCReturnCode.RCReturnCodeFailed;
		}
	}
	
	/**
	 * The answer is carried only in the return code set on rcRetParam; no other output is read.
	 */
	public static void isRegistered(String deviceId, CallResult rcRetParam) {
		ActionResult result = null;
		result = StbUpnpManager.sendActionToDevice(isRegisteredAction, registrationServiceId, deviceId, null);
		if (result.success) {
			rcRetParam.returnCode = XmlUtils.toReturnCode(result);
		} else {
			rcRetParam.returnCode = RCReturnCode.RCReturnCodeFailed;
		}
	}
	
	/**
	 * Unlike the other three methods, this one also logs a failed action at debug level.
	 */
	public static void requestPairing(String deviceId, CallResult rcRetParam) {
		ActionResult result = StbUpnpManager.sendActionToDevice(requestPairingAction, registrationServiceId, deviceId, null);
		if (!result.success) {
			   if ( Logger.isDebugEnabled() )
		        {
		           Logger.log(1, VolumeService.class, requestPairingAction, String.format("UPNP Action %s is failed", requestPairingAction));
		        }
			rcRetParam.returnCode = RCReturnCode.RCReturnCodeFailed;
		} else {
		rcRetParam.returnCode = XmlUtils.toReturnCode(result);
		}
	}
}
