/*
 * Holds one channel list entry's number and locator, filled in by ChannelList's parser.
 */
package unnamed;

 public final class ChannelListEntry {
	public int number;
	public String locator;
	
	ChannelListEntry() {
		
	}
	
}
