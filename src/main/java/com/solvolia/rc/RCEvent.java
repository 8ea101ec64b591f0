package com.solvolia.rc;

import java.util.Date;
import java.util.Enumeration;

/**
 * The RCEvent represents a single event on an STB
 *
 */
public interface RCEvent
{
	/**
	 * Returns the channel this event is on.
	 * 
	 * @return The associated channel.
	 */
	RCChannel getChannel();
                

	/**
	 * Returns the name of this event.
	 * 
	 * @return Name as <code>String</code>.
	 */
	String getName();
               

	/**
	 * Returns the synopsis of this event
	 * 
	 * @return Synopsis as <code>String</code>.
	 */
	String getSynopsis();
                

	/**
	 * The id of this event.
	 * 
	 * @return The id of this event.
	 */
	String getEventId();
                

	/**
	 * The start time of this event.
	 * 
	 * @return The start <code>Date</code>.
	 */
	Date getStartDate();
                

	/**
	 * Returns the end time of this event.
	 * 
	 * @return The end <code>Date</code>.
	 */
	Date getEndDate();
                
	/**
	 * Returns the attribute from this event
	 * 
        *  @param key
                *          The key of the attribute.
	 * 
	 * @return The attribute as <code>String</code>.
	 */
	String getAttribute(final String key);
                

	/**
         * Returns the keys of the attributes from this event
         * 
         * 
	 * @return The <code>Enumeration</code> of the keys.
	 */
	Enumeration<String> getAttributeKeys();
}
