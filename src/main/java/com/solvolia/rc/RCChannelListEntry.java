package com.solvolia.rc;

/**
 * A <code>RCChannelListEntry</code> class represents an entry in a channel list. An entry has different properties.
 * <code>RCChannelListEntry</code> objects are used to represent an entry as returned by an STB.
 */
public class RCChannelListEntry
{
	/**
	 * Fields are set once and never checked, so a null channel or list, or any number, is stored
	 * and returned as given.
	 */
	private final RCChannel channel;
	private final RCChannelList list;
	private final int number;

	/**
	 * Create a channel list entry.
	 * 
	 * @param channel
	 *            The <code>RCChannel</code> associated with this entry.
	 * @param list
	 *            The <code>RCChannelList</code> this entry is in.
	 * @param number
	 *            The entry number within the list.
	 */
	public RCChannelListEntry(RCChannel channel, RCChannelList list, int number)
	{
		this.channel = channel;
		this.list = list;
		this.number = number;
	}

	/**
	 * Returns the associated <code>RCChannel</code>.
	 * 
	 * @return the channel.
	 */
	public RCChannel getChannel()
	{
		return channel;
	}

	/**
	 * Returns the <code>RCChannelList</code> this entry is in.
	 * 
	 * @return The <code>RCChannelList</code>.
	 */
	public RCChannelList getChannelList()
	{
		return list;
	}

	/**
	 * Returns the number of this channel. The number is the number of this channel in the list.
	 * 
	 * @return The number of this channel.
	 */
	public int getNumber()
	{
		return number;
	}
}
