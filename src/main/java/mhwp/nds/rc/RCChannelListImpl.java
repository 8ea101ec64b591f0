package mhwp.nds.rc;

import com.solvolia.rc.RCChannelList;
import com.solvolia.rc.RCChannelListEntry;

import java.util.List;

/**
 * A channel list of the connected STB. The entry list is kept as given, so entries added to it
 * (BinStbCache, StbCacheFiles) show in the list.
 */
public class RCChannelListImpl implements RCChannelList {

	private final String name;
	private final String channelListId;
	private final String hash;
	private List<RCChannelListEntry> channelEntries;

	public RCChannelListImpl(String name, String channelListId, List<RCChannelListEntry> channelEntries, String hash) {
		this.name = name;
		this.channelListId = channelListId;
		this.channelEntries = channelEntries;
		this.hash = hash;
	}

	@Override
	public String getChannelListId() {
		return channelListId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<RCChannelListEntry> getChannelEntries() {
		return channelEntries;
	}

	public void setChannelEntries(List<RCChannelListEntry> channelEntries) {
		this.channelEntries = channelEntries;
	}

	public String getHash() {
		return hash;
	}

	@Override
	public String toString() {
		return name + " (" + channelListId + ")";
	}
}
