/*
 * Sends a key code to the Remote-Control UPnP service through StbUpnpManager and reports the
 * outcome in a CallResult. The action and parameter names are kept as public static strings beside
 * the service id.
 */
package unnamed;

import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.log.Logger;

import java.util.HashMap;

public class RemoteControlService {


private static String className = RemoteControlService.class.getName();

public static String  serviceId = "urn:nds-com:serviceId:Remote-Control";

public static String sendContinuousGestureAction = "SendContinuousGesture";
public static String sendKeyAction = "SendKey";
public static String sendCharacterAction = "SendCharacter";

public static String continuousGestureParam = "continuousGesture";
public static String keyParam = "key";
public static String characterParam = "character";
public static String typeParam = "type";
public static String valueParam = "value";
public static String stateParam = "state";

RemoteControlService() {
	
}

/**
 * code goes out unchanged as the key argument of SendKey. A failed action logs at debug level and
 * sets RCReturnCodeFailed; otherwise the reply's code from XmlUtils.toReturnCode is stored.
 */
public static void sendKey(String code, CallResult rstParam) {
	ActionResult result = null;
	HashMap<String, String> params = new HashMap<String, String>();
	params.put(keyParam, code);
	result = StbUpnpManager.sendAction(sendKeyAction, serviceId, params);
	if (!result.success) {
		  if ( Logger.isDebugEnabled() )
	      {
	          Logger.log(1, RemoteControlService.class, "sendKey", String.format("UPNP Action %s is failed", sendKeyAction));
	      }
		  rstParam.returnCode = RCReturnCode.RCReturnCodeFailed;
		
	} else {		
		  rstParam.returnCode = XmlUtils.toReturnCode(result);	
	}
}

}
