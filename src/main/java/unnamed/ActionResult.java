/*
 * Carries the outcome of a UPnP action sent by StbUpnpManager: the post's success flag, the
 * argument map with any response values merged in, and a return code that falls back to one
 * derived from success.
 */
package unnamed;

import com.solvolia.rc.RCReturnCode;

import java.util.HashMap;

final class ActionResult {
    /**
     * Shared failure result with null outputs; getReturnCode on it yields RCReturnCodeNetworkFail.
     */
    static final ActionResult EMPTY = new ActionResult(false, null);
    boolean success;
    HashMap<String, String> outputs;
    private RCReturnCode returnCode;

    ActionResult(boolean success, HashMap<String, String> outputs) {
        // This constructor leaves returnCode unset, so getReturnCode derives it from success.
        this(success, outputs, null);
    }

    private ActionResult(boolean success, HashMap<String, String> outputs, RCReturnCode code) {
        this.success = success;
        this.outputs = outputs;
        this.returnCode = code;
    }

    public final RCReturnCode getReturnCode() {
        return this.returnCode == null ? this.success ? RCReturnCode.RCReturnCodeOK : RCReturnCode.RCReturnCodeNetworkFail : this.returnCode;
    }
}
