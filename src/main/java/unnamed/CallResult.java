/*
 * Mutable holder through which service calls hand back their RCReturnCode.
 */
package unnamed;

import com.solvolia.rc.RCReturnCode;

public final class CallResult {
	public RCReturnCode returnCode;
	public CallResult() {
		this.returnCode = null;
	}
	
	public CallResult(RCReturnCode code) {
		this.returnCode = code;
	}
}
