package mhwp.nds.rc;

import com.solvolia.rc.RCChannel;

/**
 * A channel of the connected STB. The hash is the STB's version of the channel details. Channels
 * are the same channel when their locators are equal.
 */
public class RCChannelImpl implements RCChannel {

	private final String locator;
	private final String name;
	private final String logoURI;
	private final String hash;

	public RCChannelImpl(String locator, String name, String logoURI, String hash) {
		this.locator = locator;
		this.name = name;
		this.logoURI = logoURI;
		this.hash = hash;
	}

	@Override
	public String getLocator() {
		return locator;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLogoURI() {
		return logoURI;
	}

	public String getHash() {
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RCChannel && locator != null && locator.equals(((RCChannel) obj).getLocator());
	}

	@Override
	public int hashCode() {
		return locator != null ? locator.hashCode() : 0;
	}

	@Override
	public String toString() {
		return name + " (" + locator + ")";
	}
}
