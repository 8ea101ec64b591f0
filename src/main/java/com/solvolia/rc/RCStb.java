package com.solvolia.rc;

import java.util.Date;

/**
 * A <code>RCStb</code> interface represents a Set-top box. A Set-top box has different properties. The <code>RCStb</code> interface
 * offers methods to get the most of the STB properties.
 * <p>
 * <code>RCStb</code> objects are used to represent an STB, as returned by an STB search.
 */
public interface RCStb {
    /**
     * Gets STB UUID.
     *
     * @return STB UUID.
     */
    String getUuid();

    /**
     * Returns STB name.
     *
     * @return String STB name.
     */
    String getStbName();

    /**
     * Returns Reachable states.
     *
     * @return true if STB is reachable and false otherwise.
     */
    boolean isReachable();

    /**
     * Returns already paired state.
     *
     * @return true if STB is already paired and false otherwise.
     */
    boolean isAlreadyPaired();

    /**
     * Returns registration Date.
     *
     * @return Registration Date
     */
    Date getRegistrationDate();
}
