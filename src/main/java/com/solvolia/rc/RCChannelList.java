package com.solvolia.rc;

import java.util.List;

/**
 * A <code>RCChannelList</code> interface represents a channel list. A channel list has different properties: A name and an id.
 * <code>RCChannelList</code> objects are used to represent a list as returned by an STB.
 */
public interface RCChannelList
{
	/**
	 * Returns the 'id' of this channel list.
	 * 
	 * @return The 'id'.
	 */
	String getChannelListId();

	/**
	 * Returns the name of this channel list.
	 * 
	 * @return The name.
	 */
	String getName();

	/**
	 * Returns the list of <code>RCChannelListEntry</code> objects, which represent the entries of this channel list.
	 * 
	 * @return The channel entries.
	 */
	List<RCChannelListEntry> getChannelEntries();
}
