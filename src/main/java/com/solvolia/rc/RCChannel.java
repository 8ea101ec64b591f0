package com.solvolia.rc;

/**
 * A <code>RCChannel</code> interface represents a channel. A channel has different properties. The <code>RCChannel</code> interface
 * offers methods to get the most of the channel properties.
 */
public interface RCChannel
{
		/**
		 * Returns the locator of the channel.
		 * 
		 * @return The locator of the channel.
		 */
		String getLocator();

		/**
		 * Returns the name of the channel.
		 * 
		 * @return The name of the channel.
		 */
		String getName();

		/**
		 * Returns the logo URI of the channel.
		 * 
		 * @return The logo URI of the channel.
		 */
		String getLogoURI();
}
