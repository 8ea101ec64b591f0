package com.solvolia.rc;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Enumeration type of error codes that might be encountered by any of the Remote Control manager methods.
 */
public enum RCReturnCode {
    /**
     * Operation performed successfully.
     */
    RCReturnCodeOK(0),

    /**
     * Operation was not successful because a device is not registered.
     */
    RCReturnCodeNotRegistered(-1),

    /**
     * The operation failed.
     */
    RCReturnCodeFailed(-2),

    /**
     * No ressources on STB for executing command.
     */
    
        RCReturnCodeNoRessource(-3),

    /**
    * Not accesible ressources.
    */
    RCReturnCodeRessourceBusy(-4),

    /**
     * Network failure.
     */
    RCReturnCodeNetworkFail(-5);

    /**
    * Integer value of a return code.
    */
    public int returnCode;
    /**
     * Filled by the static block below, after all constants exist. The codes are distinct, so no
     * entry is overwritten.
     */
    private static final HashMap<Integer, RCReturnCode> lookup = new HashMap<Integer, RCReturnCode>();

    RCReturnCode(int error) {
        this.returnCode = error;
    }

    public final int getReturnCode() {
        return returnCode;
    }

    /**
     * Returns null for a code no constant has, e.g. get(1) or get(-6).
     */
    public static RCReturnCode get(int errorCode) {
        return lookup.get(errorCode);
    }

    static {
        // populate the lookup table on loading time
        for (RCReturnCode returnCode : EnumSet.allOf(RCReturnCode.class)) {
            lookup.put(returnCode.getReturnCode(), returnCode);
        }
    }
}
