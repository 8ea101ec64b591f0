package mhwp.nds.rc;

import com.solvolia.rc.RCChannel;
import com.solvolia.rc.RCChannelList;
import com.solvolia.rc.RCChannelListEntry;
import com.solvolia.rc.RCEventStore;
import com.solvolia.rc.RCException;
import com.solvolia.rc.RCManager;
import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.RCStb;
import com.solvolia.rc.RCStbUIState;
import com.solvolia.rc.RCTimeSlot;
import com.solvolia.rc.RCVolume;
import com.solvolia.rc.event.RCChannelListUpdatedEvent;
import com.solvolia.rc.event.RCChannelSelectionChangedEvent;
import com.solvolia.rc.event.RCChannelsUpdatedEvent;
import com.solvolia.rc.event.RCManagerEvent;
import com.solvolia.rc.event.RCManagerListener;
import com.solvolia.rc.event.RCStbStateEvent;
import com.solvolia.rc.event.RCStbUIStateEvent;
import com.solvolia.rc.log.Logger;
import com.solvolia.rc.util.RemoteControl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import mhwp.nds.rc.cache.RegisteredSTBCache;
import mhwp.nds.rc.cache.StbCache;
import mhwp.nds.rc.job.RCJob;
import mhwp.nds.rc.job.RCJobRequestor;
import mhwp.nds.rc.job.RCRequest;
import mhwp.nds.rc.job.RCRequestFactory;

import org.cybergarage.upnp.Device;

import unnamed.EventDispatcher;
import unnamed.ListenerDispatcher;
import unnamed.ChannelService;
import unnamed.ChannelListService;
import unnamed.SelectedChannelService;
import unnamed.EditorialService;
import unnamed.RegistrationService;
import unnamed.RemoteControlService;
import unnamed.StbStateService;
import unnamed.VolumeService;
import unnamed.CallResult;
import unnamed.ChannelDescriptor;
import unnamed.ChannelRef;
import unnamed.ChannelList;
import unnamed.ChannelListEntry;
import unnamed.ChannelListRef;
import unnamed.ChannelInfo;
import unnamed.ThreadedEventDispatcher;
import unnamed.StbUpnpManager;
import unnamed.StbChangeEvent;
import unnamed.StbListener;

/**
 * 
 * Implementation of {@link RCManager} for accessing registered STBs.
 */
public class RCManagerImpl extends RCManager implements StbListener, Observer {

	private static final boolean AUTO_CACHE_EPG_DATA = false;

	private static final RCStb[] EMPTY_STBS_SET = new RCStb[0];

	private static final RCChannel[] EMPTY_CHANNELS = new RCChannel[0];

	public RCManagerImpl() {
		super();
	}

	private void initialize() {

		availableSTBs = new Vector<RCStb>();
		stbUpdater = new StbUpdater();
		chListsJobRequestor = new ChannelListJobRequestor();

		StbUpnpManager.getInstance().dispatcher.addListener(this);

		// Adding as observer to events which are published remotely
		((SelectedChannelService) StbUpnpManager.getService(SelectedChannelService.getServiceId())).addObserver(this);
		StbUpnpManager.getService(StbStateService.getServiceId()).addObserver(this);
		StbUpnpManager.getService(ChannelListService.getServiceId()).addObserver(this);
		StbUpnpManager.getService(ChannelService.getServiceId()).addObserver(this);

		// Load all already registered devices
		RCStb[] registeredStbs = RegisteredSTBCache.getInsance().getRegisteredStbs();
		// Registered STBs are listed before any discovery event arrives, so allSTBs includes them
		// at once.
		availableSTBs.addAll(Arrays.asList(registeredStbs));

	}

	private void unInitialize() {
		availableSTBs = null;
		stbUpdater = null;
		chListsJobRequestor = null;
		StbUpnpManager.getInstance().dispatcher.removeListener(this);
		((SelectedChannelService) StbUpnpManager.getService(SelectedChannelService.getServiceId())).deleteObserver(this);
		StbUpnpManager.getService(StbStateService.getServiceId()).deleteObserver(this);
		StbUpnpManager.getService(ChannelListService.getServiceId()).deleteObserver(this);
		StbUpnpManager.getService(ChannelService.getServiceId()).deleteObserver(this);
	}

	/**
	 * Returns the available STBs which are currently reachable.
	 * 
	 */
	@Override
	protected RCStb[] insightRegisteredSTBsImpl() throws RCException {

		List<RCStb> regSTBs = new ArrayList<RCStb>();
		for (RCStb stb : availableSTBs) {
			if (stb.isReachable()) {
				regSTBs.add(stb);
			}
		}
		// Only reachable STBs are returned. The shared empty array is returned when none are
		// reachable.
		return regSTBs.isEmpty() ? EMPTY_STBS_SET : regSTBs
				.toArray(new RCStb[regSTBs.size()]);
	}

	/**
	 * @see #insightRegisteredSTBsImpl()
	 */
	@Override
	protected RCStb[] allSTBsImpl() throws RCException {
		return availableSTBs.size() > 0 ? availableSTBs.toArray(new RCStb[availableSTBs.size()]) : EMPTY_STBS_SET;
	}

	@Override
	protected RCReturnCode unpairImpl() throws RCException {

		RCReturnCode returnCode;
		CallResult item = new CallResult(RCReturnCode.RCReturnCodeFailed);
		// A null uuid skips unregistering and returns the initial RCReturnCodeFailed.
		String uuid = targetSTB.getUuid();
		if (uuid != null) {

			RegistrationService.unregister(uuid, item);
			returnCode = item.returnCode;
			// Only a successful unregister marks the STB as not in use, clears the target and
			// removes the STB from the persisted registered STBs.
			if (RCReturnCode.RCReturnCodeOK == returnCode) {
				RCStb availableStb = availableSTBForUuid(uuid);
				RCRegisteredSTBImpl regisSTBImpl = (RCRegisteredSTBImpl) (availableStb != null ? availableStb : targetSTB);
				regisSTBImpl.setInUse(false);
				_setTargetSTB(null);
				RCStb[] registered = RegisteredSTBCache.getInsance().getRegisteredStbs();
				for (int i = 0; i < registered.length; i++) {
					if (registered[i].equals(regisSTBImpl)) {
						RegisteredSTBCache.getInsance().removeStb(regisSTBImpl);
						RegisteredSTBCache.getInsance();
					}
				}
			}
		}

		return item.returnCode;
	}

	/**
	 * 
	 * Setting target STB which is used to connect with STB server.
	 * 
	 * @param _targetSTB
	 *            the new target STB, or null to clear the current one
	 */
	private void _setTargetSTB(RCStb _targetSTB) {

		if (Logger.isDebugEnabled()) {
			Logger.log(1, this, "_setTargetSTB", "RCManager - Setting the target STB : " + _targetSTB);
		}

		// Clearing needs a current target, because its uuid is read to find the device to
		// unsubscribe.
		if (_targetSTB == null) {
			// To unsubscribe the existing device which is controlled by current
			// control point.
			Device dev = StbUpnpManager.getInstance().controlPoint.getDevice(targetSTB.getUuid());
			if (dev != null) {
				StbUpnpManager.getInstance().controlPoint.unsubscribe(dev);
			}

			cleanUpInMemoryStbData();
			StbUpnpManager.getInstance().uuid = null;
			this.targetSTB = null;

		} else {

			// Setting the same STB object again changes nothing and keeps the existing
			// subscription and cache.
			if (this.targetSTB == _targetSTB) {
				return;
			}

			// An STB that is not paired is ignored, and the previous target stays in place.
			if (!_targetSTB.isAlreadyPaired()) {
				if (Logger.isDebugEnabled()) {
					Logger.log(1, this, "The target STB is not paired and cannot be setted as target STB...");
				}
				return;
			}

			// To unsubscribe the existing device which is not null.
			if (this.targetSTB != null) {
				// The previous target's device is unsubscribed before the new target is assigned.
				// Without this, events from both STBs would keep arriving.
				Device dev = StbUpnpManager.getInstance().controlPoint.getDevice(targetSTB.getUuid());
				if (dev != null) {
					StbUpnpManager.getInstance().controlPoint.unsubscribe(dev);
				}
			}
			
			this.targetSTB = _targetSTB;
			cleanUpInMemoryStbData();

			if (targetSTB.getUuid() != null) {
				
				// Set it as target STB and add it to the registered STBs if missing
				StbUpnpManager.getInstance().uuid = _targetSTB.getUuid();
				// The new target is added to RegisteredSTBCache only when no entry with the same
				// uuid exists, so re-selecting an STB adds no duplicate.
				RCStb[] stbs = RegisteredSTBCache.getInsance().getRegisteredStbs();
				int idx = -1;
				for (int i = 0; i < stbs.length; i++) {
					if (stbs[i].getUuid().equals(_targetSTB.getUuid())) {
						idx = i;
						break;
					}
				}

				if (Logger.isDebugEnabled()) {
					Logger.log(1, this,String.format("Requested STB found in the local STBS in the index : %d , device uuid : %s ", idx,_targetSTB.getUuid()));
				}
				if (-1 == idx) {
					RegisteredSTBCache.getInsance().addStb(_targetSTB);
				}

				RCVolume inst = RCVolume.getInstance();
				RCStbUIState uiInst = RCStbUIState.getInstance();

				// Service events are handled before the cache update, and the cache update starts
				// the channel list job for the new target.
				registerServiceEvents();

				// Loads this STB cache
				updateSTBCache(_targetSTB);
			}
		}
	}

	/**
	 * <p>
	 * This method can be used to clean up the data. It is called each time a
	 * new STB is set as target STB.
	 * </p>
	 * 
	 */
	private void cleanUpInMemoryStbData() {

	}

	@Override
	protected RCReturnCode pairImpl(String pairingCode) throws RCException {

		// With no available STBs, or none accepting the code, the result is
		// RCReturnCodeNotRegistered. STBs are tried in list order, and the first success stops the
		// loop.
		RCReturnCode result = RCReturnCode.RCReturnCodeNotRegistered;
		for (RCStb registeredSTBImpl : availableSTBs.toArray(new RCStb[0])) {
			RCReturnCode pairToImpl = pairToImpl(registeredSTBImpl, pairingCode);
			// If the pairing is done successfully with any one STB then break
			// the iteration and continue with next set of operation.
			if (RCReturnCode.RCReturnCodeOK == pairToImpl) {
				result = RCReturnCode.RCReturnCodeOK;
				break;
			}
		}

		return result;
	}

	@Override
	protected boolean isRegisteredImpl() throws RCException {

		boolean result = false;
		CallResult resultItem = new CallResult();
		// Uses the connected STB's uuid, which is null if it cannot be read.
		RegistrationService.isRegistered(getRegisteredSTBUuid(), resultItem);
		result = resultItem.returnCode == RCReturnCode.RCReturnCodeOK;
		return result;

	}

	/**
	 * <p>
	 * To get the channel objects for the given channel locators.
	 * </p>
	 * 
	 * @param locatorArray
	 * @return the channels whose details could be retrieved
	 */
	private RCChannel[] getChannelsForLocatorArray(ChannelRef[] locatorArray) {

		// Locators are sent to ChannelService in batches of at most 100, and the number of batches
		// is rounded up. For example, 250 locators give 3 batches of 100, 100 and 50. An empty
		// array gives 0 batches and returns an empty array.
		int arrLen = locatorArray.length;

		// At most 100 locators are queried at a time
		int iterations = arrLen / 100 + (arrLen % 100 != 0 ? 1 : 0);
		List<RCChannel> channels = new ArrayList<RCChannel>(arrLen);
		int idx = 0;
		CallResult item = new CallResult();
		for (int j = 0; j < iterations; j++) {
			int limit = 0;

			if (j == iterations - 1) {
				limit = arrLen - j * 100;
			} else {
				limit = 100;
			}
			String[] locators = new String[limit];

			for (int i = 0; i < locators.length; i++) {
				locators[i] = locatorArray[idx].locator;
				idx++;
			}
			ChannelDescriptor[] channelInfos = ChannelService.getChannelDetails(
					locators, item);
			// The same CallResult is reused for every batch, so only the current batch's return
			// code is checked. A failed batch adds nothing, and channels from the other batches
			// are still returned.
			if (item.returnCode == RCReturnCode.RCReturnCodeOK && channelInfos != null) {
				for (int i = 0; i < channelInfos.length; i++) {
					ChannelDescriptor channelInfo = channelInfos[i];
					RCChannel channel = new RCChannelImpl(channelInfo.locator,
							channelInfo.name, channelInfo.logoUri, channelInfo.hash);
					channels.add(channel);
				}
			}
		}

		return channels.toArray(new RCChannelImpl[channels.size()]);

	}

	@Override
	protected RCChannel[] getChannelsImpl() throws RCException {

		return StbCache.getInstance(targetSTB).getChannels();

	}

	@Override
	protected RCChannelListEntry getSelectedChannelListEntryImpl() throws RCException {
		CallResult item = new CallResult();
		ChannelInfo _selectedChannel = SelectedChannelService.getSelectedChannel(item);

		RCChannelListEntry listEntry = null;

		// Returns null when the service reports no selected channel. The channel or list taken
		// from the cache can also be null.
		if (_selectedChannel != null) {
			RCChannel channel = StbCache.getInstance(targetSTB).getChannel(_selectedChannel.locator);
			RCChannelList channelList = StbCache.getInstance(targetSTB).getChannelList(_selectedChannel.channelListId);
			listEntry = new RCChannelListEntry(channel, channelList, _selectedChannel.channelNumber);
		}

		return listEntry;

	}

	@Override
	protected RCReturnCode switchToImpl(RCStb aStb) throws RCException {
		setConnectedSTBImp(aStb);
		return RCReturnCode.RCReturnCodeOK;
	}

	@Override
	protected RCReturnCode selectChannelListEntryImpl(RCChannelListEntry selChannel) throws RCException {

		CallResult item = new CallResult();
		String locator = selChannel.getChannel().getLocator();

		int number = selChannel.getNumber();
		SelectedChannelService.setSelectedChannel(selChannel.getChannelList().getChannelListId(), locator, number, item);
		return item.returnCode;

	}

	@Override
	public synchronized String getAttachedDeviceUUID() {
		return RcLibOwnerProperties.getInstance().getOwnerUuid();
	}

	/**
	 * <p>
	 * Devices registered UUID or the device connected UUID can be obtained
	 * using this method.
	 * </p>
	 * 
	 * @return the UUID of the connected STB, or null if it cannot be read
	 */
	private String getRegisteredSTBUuid() {
		// Returns null if getConnectedSTB throws or no STB is connected. The exception is only
		// printed.
		String uuid = null;
		try {
			RCStb stb = getConnectedSTB();
			uuid = stb != null ? stb.getUuid() : null;
		} catch (RCException e) {
			e.printStackTrace();
		}
		return uuid;
	}

	@Override
	protected RCReturnCode sendKeyCodeImpl(int keyCode) throws RCException {

		CallResult result = new CallResult();
		String registeredSTBUuid = getRegisteredSTBUuid();
		// The key code is sent as a decimal string. For example, 42 is sent as "42".
		RemoteControlService.sendKey(String.format("%d", keyCode), result);
		return result.returnCode;
	}

	@Override
	protected RCReturnCode sendKeyNumberImpl(int number) throws RCException {
		CallResult result = new CallResult();
		int _keyCode = 0;
		RemoteControl remoteControl = RemoteControl.getRemoteControl();
		switch (number) {
		case 0:
			_keyCode = remoteControl.getKeyCode("ZERO");
			break;
		case 1:
			_keyCode = remoteControl.getKeyCode("ONE");
			break;
		case 2:
			_keyCode = remoteControl.getKeyCode("TWO");
			break;
		case 3:
			_keyCode = remoteControl.getKeyCode("THREE");
			break;
		case 4:
			_keyCode = remoteControl.getKeyCode("FOUR");
			break;
		case 5:
			_keyCode = remoteControl.getKeyCode("FIVE");
			break;
		case 6:
			_keyCode = remoteControl.getKeyCode("SIX");
			break;
		case 7:
			_keyCode = remoteControl.getKeyCode("SEVEN");
			break;
		case 8:
			_keyCode = remoteControl.getKeyCode("EIGHT");
			break;
		case 9:
			_keyCode = remoteControl.getKeyCode("NINE");
			break;
		// A number outside 0 to 9 leaves _keyCode at 0, and that code is still sent.
		default:
			break;
		}

		result.returnCode = sendKeyCodeImpl(_keyCode);
		return result.returnCode;
	}

	@Override
	protected RCStb getConnectedSTBImpl() throws RCException {
		return targetSTB;
	}

	@Override
	protected void setConnectedSTBImp(RCStb aSTB) throws RCException {
		// A null STB is rejected. Disconnecting goes through disconnectImpl instead.
		if (null == aSTB) {
			throw new RCException(" Can't set the registered STB as null. ");
		}

		StbUpnpManager.getInstance().uuid = aSTB.getUuid();
		_setTargetSTB(aSTB);

	}

	/**
	 * <P>
	 * The {@link ChannelListEntry} objects will have only channel locator and
	 * channel number. This method can be used to form the
	 * {@link RCChannelListEntry} objects from the given channel list and
	 * {@link ChannelListEntry} objects.
	 * </p>
	 */
	private List<RCChannelListEntry> getRCChannelListEntries(RCChannelList channelList, ChannelListEntry[] entries) {
		List<RCChannelListEntry> values = new Vector<RCChannelListEntry>(entries.length);
		StbCache stbCache = StbCache.getInstance(targetSTB);
		for (int i = 0; i < entries.length; i++) {
			String locator = entries[i].locator;
			RCChannelListEntry channelListEntry = new RCChannelListEntry(stbCache.getChannel(locator), channelList, entries[i].number);
			values.add(channelListEntry);
		}

		return values;
	}

	/**
	 * <P>
	 * This method can be used to invoke the operations only when there is any
	 * data present in the cache for the target STB.
	 * </P>
	 * 
	 * @return true/false : The cache data is available for this STB
	 */
	private boolean isCacheAvaialbe() {
		return StbCache.getInstance(targetSTB).isCacheAvailable();
	}

	/**
	 * <P>
	 * This method can be used to fetch the channel summaries for the associated
	 * target STB from the Remote control service.
	 * </P>
	 * 
	 * @param item
	 *            Item is used for return code and error messages.
	 * @return the array of channel summaries ..
	 */
	private ChannelListRef[] getChannelListInfo(CallResult item) {
		return ChannelListService.getChannelListInfo(item);
	}

	/**
	 * <P>
	 * This method can be used to get the only channel list id from the given
	 * channel summaries. This can be used to retrieve the full channels from
	 * the STB.
	 * </P>
	 * 
	 * @param channelListSummary
	 * @return the channel list ids
	 */
	private String[] getChannelListID(ChannelListRef[] channelListSummary) {
		// The ids keep the order and length of the summaries.
		String[] channelIDS = new String[channelListSummary.length];
		for (int i = 0; i < channelIDS.length; i++) {
			channelIDS[i] = channelListSummary[i].channelListId;
		}
		return channelIDS;
	}

	private void saveSTBCache() {

		// A failed commit is only logged, and the in-memory cache keeps the changes.
		try {
			StbCache.getInstance(targetSTB).commit();
		} catch (IOException e) {
			if (Logger.isDebugEnabled()) {
				Logger.log(1, this, "Exception while saving cache for STB " + targetSTB.getStbName(), e);
			}
		}

	}

	/**
	 * @see #getRCChannelLists()
	 */
	@Override
	protected RCChannelList[] getRCChannelListsImpl() {
		// Blocks only when there is no cached data and a channel list job is pending. Otherwise
		// the cache is returned at once, possibly before the refresh finishes.
		if (!StbCache.getInstance(targetSTB).isCacheAvailable() && channelListJob_Request != null) {
			chListsJobRequestor.waitUntilIdle();
		}
		return StbCache.getInstance(targetSTB).getChannelLists();
	}

	private RCRequest channelListJob_Request = null;

	/**
	 * <P>
	 * This method can be used to load the cache for the given STB if already
	 * available. And then the request to update the channel lists for the STB
	 * will be scheduled.
	 * <P/>
	 * 
	 * @param stb
	 */
	private void updateSTBCache(RCStb stb) {
		// Loading the stored cache first lets cached channel lists be served while the refresh job
		// runs.
		boolean loaded = StbCache.getInstance(stb).load();
		if (Logger.isDebugEnabled()) {
			Logger.log(1, this, "STB Cache loaded : " + loaded);

		}
		// markBusy is called before the job is requested. A caller of waitUntilIdle therefore
		// blocks even if it runs before the job starts.
		chListsJobRequestor.markBusy();
		channelListJob_Request = RCRequestFactory.getInstance().requestJob(
				stbUpdater, chListsJobRequestor);
	}

	private void cacheEPGData() {

		long nowTime = System.currentTimeMillis();
		java.util.Date startDate = new java.util.Date(nowTime);
		// The last factor is a long, so the product is computed as a long. The first three factors
		// give 3,600,000, which fits an int, and the full result is 86,400,000 ms, or 24 hours.
		java.util.Date endDate = new java.util.Date(nowTime + 1000 * 60 * 60
				* 24l);

		RCTimeSlot timeSlot = new RCTimeSlot(startDate, endDate);

		chListsJobRequestor.waitUntilIdle();
		RCChannel[] channels = null;
		try {

			// Channels of the first channel list are preferred. When there is no list, or it has
			// no entries, all channels are used instead.
			RCChannelList[] lists = getRCChannelLists();
			if (lists.length > 0) {

				RCChannelList rcChannelList = lists[0];
				List<RCChannelListEntry> entries = rcChannelList
						.getChannelEntries();
				if (!entries.isEmpty()) {
					List<RCChannel> chnlListEntry = new ArrayList<RCChannel>();
					for (Iterator<RCChannelListEntry> iter = entries.iterator(); iter
							.hasNext();) {
						RCChannelListEntry element = iter.next();
						chnlListEntry.add(element.getChannel());
					}
					channels = chnlListEntry
							.toArray(new RCChannel[chnlListEntry.size()]);
				}
			}

			if (null == channels || channels.length == 0) {
				channels = getChannels();
			}
		} catch (RCException e) {
			if (Logger.isDebugEnabled()) {
				Logger.log(1, this,
						"Exception while retrieving channel", e);
			}
		}

	}

	/**
	 * Method from StbListener interface.
	 * 
	 * @param sce
	 *            received event
	 * 
	 */
	@Override
	public void stbChanged(StbChangeEvent sce) {

		RCStbStateEvent evt = null;
		// A changeType of 1 is treated as an addition, and any other value as a removal.
		if (1 == sce.changeType) {
			deviceAdded(sce.device);
			evt = new RCStbStateEvent(this, sce.device.getUDN(),
					0);
		} else {
			deviceRemoved(sce.device);
			evt = new RCStbStateEvent(this, sce.device.getUDN(),
					1);
		}

		postEvent(evt);
	}

	/**
	 * Returns null when no entry matches. Every entry must have a non-null uuid.
	 */
	private RCStb availableSTBForUuid(String uuidStr) {
		RCStb returnSTB = null;
		for (int i = 0; i < availableSTBs.size(); i++) {
			RCStb _rcStb = availableSTBs.get(i);
			if (_rcStb.getUuid().equals(uuidStr)) {
				returnSTB = _rcStb;
				break;
			}
		}
		return returnSTB;
	}

	/**
	 * <p>
	 * Notifies the RCManager about the device that has been added.
	 * </p>
	 * 
	 * @param dev
	 *            Device object
	 */
	public void deviceAdded(Device dev) {
		String uuidStr = dev.getUDN();
		// A known uuid only becomes reachable again, so registered STBs loaded in initialize are
		// not duplicated. An unknown device is asked whether it is already registered, and that
		// answer sets its paired flag.
		RCStb avaliable = availableSTBForUuid(uuidStr);
		if (null != avaliable) {
			((RCRegisteredSTBImpl) avaliable).setIsReachable(true);
		} else {
			CallResult item = new CallResult();
			RegistrationService.isRegistered(uuidStr, item);
			boolean isAlreadyPaired = item.returnCode
					.equals(RCReturnCode.RCReturnCodeOK);
			RCRegisteredSTBImpl rcRegSTB = new RCRegisteredSTBImpl(new Date(),
					dev.getFriendlyName(), uuidStr, isAlreadyPaired);
			rcRegSTB.setIsReachable(true);
			availableSTBs.add(rcRegSTB);
		}

		if (Logger.isDebugEnabled()) {
			Logger.log(1, this, "deviceAdded",
					"Avaliable STB count :" + availableSTBs.size());
		}

	}

	/**
	 * <p>
	 * Notifies the RCManager about the device that has been removed.
	 * </p>
	 * 
	 * @param dev
	 *            Device object
	 */
	public void deviceRemoved(Device dev) {

		if (Logger.isDebugEnabled()) {

			StringBuffer sb = new StringBuffer(" Device Name : "
					+ dev.getFriendlyName());
			sb.append(" UDN : " + dev.getUDN());
			sb.append(" is removed .");
			Logger.log(1, this, "deviceRemoved", sb.toString());
		}

		String uuidStr = dev.getUDN();
		// Only the first entry with this uuid is removed. RegisteredSTBCache is not changed.
		for (int i = 0; i < availableSTBs.size(); i++) {
			RCStb _rcStb = availableSTBs.get(i);
			if (_rcStb.getUuid().equals(uuidStr)) {
				availableSTBs.remove(i);
				break;
			}
		}
	}

	@Override
	protected RCReturnCode pairToImpl(RCStb stb, String pairingCode) throws RCException {

		CallResult item = new CallResult();
		String deviceUuid = stb.getUuid();
		RegistrationService.register(pairingCode, deviceUuid, item);
		// inUse follows the register result, so a failed attempt also sets it to false.
		boolean isAlreadyPaired = RCReturnCode.RCReturnCodeOK == item.returnCode ? true
				: false;
		((RCRegisteredSTBImpl) stb).setInUse(isAlreadyPaired);

		return item.returnCode;
	}

	@Override
	protected RCReturnCode requestPairingForSTBImpl(RCStb rcStb) throws RCException {

		CallResult item = new CallResult();
		String deviceUuid = rcStb.getUuid();
		RegistrationService.requestPairing(deviceUuid, item);
		return item.returnCode;
	}

	/**
	 * <p>
	 * Registers the service events for the target STB.
	 * </p>
	 */
	private final void registerServiceEvents() {

		VolumeService.subscribe();
		ChannelListService.subscribe();
		ChannelService.subscribe();
		SelectedChannelService.subscribe();
		StbStateService.subscribe();
		EditorialService.subscribe();
	}

	@Override
	protected boolean isPairedSTBImpl(String anUuid) throws RCException {
		CallResult item = new CallResult();
		RegistrationService.isRegistered(anUuid, item);
		return item.returnCode == RCReturnCode.RCReturnCodeOK;
	}

	@Override
	protected void doDetachImp() {
		System.out.println("RCManagerImpl.doDetachImp() started>>>>>>>>");
		// Steps run in this order: clear the owner, cancel the pending job, clean the event store,
		// shut down the jobs, remove the observers and stop the control point. An exception skips
		// all later steps and is only printed.
		try {
			RcLibOwnerProperties.getInstance().setOwner(null);
			
			RCRequest request = channelListJob_Request;
			if (null != request) {
				request.cancel(true);
			}

			RCEventStore eventStoreObj = RCEventStore.getInstance();
			if (eventStoreObj instanceof RCEventStoreImpl) {
				RCEventStoreImpl eventStoreImpl = (RCEventStoreImpl) eventStoreObj;
				eventStoreImpl.cleanUp();
			}

			RCRequestFactory.getInstance().shutdownAllJobs();
			unInitialize();
			StbUpnpManager.getInstance().stopControlPoint();
			System.out.println("RCManagerImpl.doDetachImp() Complete>>>>>>");
		} catch (Exception e) {
			System.out.println("  RCManagerImpl.doDetachImp()" + e.getMessage());
		}
	}

	@Override
	protected void doAttachImp() {
		// initialize sets up the collections and observers before the owner is published.
		initialize();
		RcLibOwnerProperties.getInstance().setOwner(getDeviceOwner());
		
	}


	@Override
	public void update(Observable observable, Object argument) {
		
		if (argument instanceof ChannelInfo) {

			ChannelInfo info = (ChannelInfo) argument;

			RCChannelSelectionChangedEvent event = new RCChannelSelectionChangedEvent(this, info.channelNumber, info.locator, info.channelListId);
			postEvent(event);
			
		}else if(argument instanceof RCStbUIStateEvent){
			
			postEvent((RCStbUIStateEvent)argument);
			
		}else if(argument instanceof ChannelListRef[]){
			
			// The single StbUpdater instance is reused, so a pending job is waited for before its
			// channelSummaries field is overwritten.
			if (null != channelListJob_Request) {
				chListsJobRequestor.waitUntilIdle();
			}
			stbUpdater.channelSummaries = (ChannelListRef[])argument;
			chListsJobRequestor.markBusy();
			channelListJob_Request = RCRequestFactory.getInstance().requestJob(stbUpdater, chListsJobRequestor);
		}
	}

	@Override
	public RCChannelList getChannelListImp(String channelListId) {
		RCChannelList rcChannelList = null;
		try {
			rcChannelList = StbCache.getInstance(targetSTB).getChannelList(channelListId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rcChannelList;
	}

	@Override
	public RCChannel getChannelImpl(String channelLocator) {
		RCChannel rcChannel = null;
		try {
			rcChannel = StbCache.getInstance(targetSTB).getChannel(channelLocator);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rcChannel;
	}

	private ListenerDispatcher listeners = new ThreadedEventDispatcher(
			new EventDispatcher() {
				@Override
				public final void dispatch(EventListener[] _listeners, EventObject _event) {
					// The cast works only if the dispatcher builds its arrays with component type
					// RCManagerListener, as passed to ThreadedEventDispatcher. A plain
					// EventListener[] would throw ClassCastException.
					RCManagerListener[] listeners = (RCManagerListener[]) _listeners;
					RCManagerEvent event = (RCManagerEvent) _event;
					for (int i = 0; i < listeners.length; i++) {
						// Each listener call is wrapped, so one throwing listener does not stop
						// delivery to the rest.
						try {
							listeners[i].managerUpdated(event);
						} catch (Throwable t) {
							if (Logger.isErrorEnabled()) {
								final String cls = RCManager.class.getName();
								Logger.log(4, cls,
										"dispatch method",
										String.format(
												"Exception while dispatching event",
												cls), t);
							}
						}
					}
				}
			}, RCManagerListener.class);

	@Override
	protected void addListenerImpl(RCManagerListener listener) {
		listeners.addListener(listener);
	}

	@Override
	protected void removeListenerImpl(RCManagerListener listener) {
		listeners.removeListener(listener);
	}

	@Override
	protected void postEventImpl(RCManagerEvent event) {
		listeners.dispatch(event);
	}

	@Override
	protected void disconnectImpl() {
		_setTargetSTB(null);
	}

	@Override
	protected void searchForSTBsImpl() {
		StbUpnpManager.getInstance().controlPoint.search();
	}

	/**
	 * <P>
	 * Tracks whether a channel list job is running, so that callers can wait
	 * until it has finished.
	 * </P>
	 * 
	 */
	final class ChannelListJobRequestor implements RCJobRequestor {

		private boolean runningStatus;

		@Override
		public final void notifySuccess(Object result) {
			resetAndNotify();
		}

		/**
		 * Clearing channelListJob_Request tells getRCChannelListsImpl and update() that no job is
		 * pending. notifyAll wakes every thread in waitUntilIdle.
		 */
		private synchronized void resetAndNotify() {
			runningStatus = false;
			channelListJob_Request = null;
			notifyAll();
		}

		final synchronized void markBusy() {
			runningStatus = true;
		}

		/**
		 * Returns at once when not busy. Otherwise it waits for one notifyAll, and an interrupt
		 * also ends the wait.
		 */
		final synchronized void waitUntilIdle() {
			if (runningStatus) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public final void notifyFailure(int errorCode) {
			if (Logger.isDebugEnabled()) {
				Logger.log(1, this,
						"JOB request is failed" + errorCode);

			}
			resetAndNotify();
		}
	}

	/**
	 * <P>
	 * This class can be used to load the channel summaries into the local cache
	 * or the memory.
	 * </P>
	 * 
	 *
	 */
	final class StbUpdater implements RCJob {

		/**
		 * Set only by tryCancel and never reset in this class. Once set, every later run of this
		 * StbUpdater instance returns null.
		 */
		private boolean cancelled;

		ChannelListRef[] channelSummaries;

		@Override
		public final Object getJobResult() throws RCException {

			// Returns Boolean.TRUE on success and null when cancelled or when the refresh fails.
			return !cancelled && refreshChannelSummaries() ? Boolean.TRUE
					: null;
		}

		@Override
		public final void tryCancel() {
			cancelled = true;
		}

		/**
		 * <P>
		 * All the values present in the array will get added to the cache. if
		 * already present then the values will be updated.
		 * </P>
		 */
		private void storeChannelLists(RCChannelList[] fullChannelLists) {

			// All lists are added first, then committed with a single save.
			StbCache instance = StbCache.getInstance(targetSTB);
			for (int i = 0; i < fullChannelLists.length; i++) {
				instance.addChannelList(fullChannelLists[i]);
			}
			saveSTBCache();
		}

		/**
		 * <P>
		 * This method can be used to find the list of channel list changed or
		 * removed and new updated channel lists. This list can be used to send
		 * the update to client as well.
		 * </P>
		 * 
		 * @param sums
		 *            all existing list
		 * @param fulls
		 *            already in the cache
		 * @return the changed, added and removed channel list ids, in this order.
		 */
		private List<List<String>> diffChannelLists(ChannelListRef[] sums,RCChannelList[] fulls) {

			// The result always holds three lists in this order: changed (index 0), added (index
			// 1), removed (index 2). applyChannelSummaries reads them by these indexes.
			List<List<String>> diff = new ArrayList<List<String>>(); // This will have three elements 
			List<String> changed = new ArrayList<String>();
			List<String> removed = new ArrayList<String>();
			List<String> added = new ArrayList<String>();

			// Every summary id starts out as "added". Each id also found in the cache is taken out
			// again, so only ids new to the cache remain. For example, summaries {A:h1, B:h2,
			// C:h3} and cache {A:h1, B:hX, D:h4} give changed [B], added [C], removed [D].
			for (int i = 0; i < sums.length; i++) {
				added.add(sums[i].channelListId);
			}

			final Comparator<ChannelListRef> cmpSummariesById = RCManagerImpl.CMP_RCT;
			final Comparator<RCChannelList> cmpListsById = RCManagerImpl.CMP_RC;

			Arrays.sort(sums, cmpSummariesById);
			Arrays.sort(fulls, cmpListsById);

			for (int i = 0; i < fulls.length; ++i) {

				RCChannelList info = fulls[i];
				String id = info.getChannelListId();
				String hash = ((RCChannelListImpl) info).getHash();
				boolean found = false;
				boolean hasChanged = false;

				for (int j = 0; j < sums.length; j++) {
					ChannelListRef curCLRef = sums[j];
					if (id.equals(curCLRef.channelListId)) {
						added.remove(id);
						final String candHash = curCLRef.hash;
						// Two lists with the same id differ only by hash. A null hash in the cache
						// would throw here.
						if (hash.equals(candHash)) {
							found = true;
						} else {
							found = true;
							hasChanged = true;
						}
						break;
					}
				}

				if (!found) {
					removed.add(id);
				} else if (hasChanged) {
					changed.add(id);
				}
			}

			diff.add(changed);
			diff.add(added);
			diff.add(removed);

			return diff;
		}

		/**
		 * <P>
		 * This will fetch the channel entries for the channel list and channels
		 * for the device and returns the list .
		 * </P>
		 * 
		 * @param channelListIds
		 * @return the fetched channel lists
		 */
		private RCChannelList[] fetchChannelLists(String[] channelListIds) throws InterruptedException {

			if (cancelled)
				throw new InterruptedException();

			// The result has one slot per requested id. A slot stays null when ChannelListService
			// returns no detail for that id.
			RCChannelList[] channelLists = new RCChannelListImpl[channelListIds.length];

			StbCache instance = StbCache.getInstance(targetSTB);
			CallResult item = new CallResult();
			ChannelRef[] channelInfo = ChannelService.getChannelInfo(item);
			// Channels are replaced before any list is built, because getRCChannelListEntries
			// resolves each entry's locator against the cached channels. If the channel query
			// fails, the cache gets an empty channel array.
			instance
					.setChannels(item.returnCode == RCReturnCode.RCReturnCodeOK
							&& channelInfo != null ? getChannelsForLocatorArray(channelInfo)
							: EMPTY_CHANNELS);

			CallResult detailResult = new CallResult();
			// The cancel flag is checked on every iteration and again after the loop, so a
			// cancelled fetch throws and never returns partial results.
			for (int i = 0; !cancelled && i < channelListIds.length; i++) {
				ChannelList channelListDetail = ChannelListService.getChannelListDetail(channelListIds[i], detailResult);
				if (channelListDetail != null) {

					ChannelListEntry[] entries = channelListDetail.entries;
					String name = channelListDetail.name;
					RCChannelListImpl channelList = new RCChannelListImpl(name, channelListIds[i], null, channelListDetail.hash);
					channelList.setChannelEntries(getRCChannelListEntries(channelList, entries));
					channelLists[i] = channelList;
				}
			}

			if (cancelled)
				throw new InterruptedException();

			return channelLists;

		}

		private boolean refreshChannelSummaries() {
			try {

				// channelSummaries is non-null only when update() received summaries pushed by the
				// STB. Otherwise they are queried here, and a failed query ends the run with
				// false.
				if (channelSummaries == null) {

					CallResult item = new CallResult();
					channelSummaries = getChannelListInfo(item);
					if (item.returnCode != RCReturnCode.RCReturnCodeOK) {
						return false;
					}
				}

				return applyChannelSummaries(channelSummaries);

			} finally {
				// Cleared in every case, so the next run queries fresh summaries instead of
				// reusing pushed ones.
				channelSummaries = null;
			}
		}

		private boolean applyChannelSummaries(ChannelListRef[] summaries) {

			if (cancelled)
				return false;

			// Collects the lists fetched in this run, and each one gets its own
			// RCChannelListUpdatedEvent. The RCChannelsUpdatedEvent is posted on every run that
			// gets past the cancel checks, even when nothing changed.
			final List<RCChannelList> updatedChannelLists = new ArrayList<RCChannelList>();

			if (isCacheAvaialbe()) {

				RCChannelList[] channelLists = StbCache.getInstance(targetSTB).getChannelLists();

				// Clones are passed because diffChannelLists sorts its arguments in place. Without
				// them, the cache's own array and the caller's summaries would be reordered.
				List<List<String>> diffChannelLists = diffChannelLists(
						summaries.clone(), channelLists.clone());
				List<String> updatedChannelIDs = diffChannelLists.get(0);
				List<String> addedChannelIds = diffChannelLists.get(1);
				List<String> removedChannelIds = diffChannelLists.get(2);

				if (removedChannelIds.size() != 0) {

					StbCache.getInstance(targetSTB).removeChannelList(
							removedChannelIds.toArray(new String[removedChannelIds.size()]));
				}

				// Changed lists are dropped from the cache before refetching, so the cache never
				// holds a stale copy under an id that is about to be replaced.
				if (updatedChannelIDs.size() != 0) {

					StbCache.getInstance(targetSTB).removeChannelList(
							updatedChannelIDs.toArray(new String[updatedChannelIDs.size()]));
				}

				saveSTBCache();

				if (updatedChannelIDs.size() != 0 || addedChannelIds.size() != 0) { // There are updates into the cache

					// Removing lists may leave the cache empty. In that case every list named in
					// the summaries is fetched again, not just the changed and added ones.
					if (isCacheAvaialbe()) {

						List<String> updatedIDs = new ArrayList<String>();
						updatedIDs.addAll(updatedChannelIDs);
						updatedIDs.addAll(addedChannelIds);
						String[] channelListIds = updatedIDs.toArray(new String[updatedIDs.size()]);
						try {
							RCChannelList[] fullChannelLists = fetchChannelLists(channelListIds);
							updatedChannelLists.addAll(Arrays.asList(fullChannelLists));
							storeChannelLists(fullChannelLists);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return false;
						}
					} else {

						// The cache is empty after the removal, so fetch all
						// channel lists again.
						try {
							RCChannelList[] fullChannelLists = fetchChannelLists(getChannelListID(summaries));
							updatedChannelLists.addAll(Arrays.asList(fullChannelLists));
							storeChannelLists(fullChannelLists);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return false;
						}

					}
				}

			} else {

				try {
					RCChannelList[] fullChannelLists = fetchChannelLists(getChannelListID(summaries));
					updatedChannelLists.addAll(Arrays.asList(fullChannelLists));
					storeChannelLists(fullChannelLists);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
			}

			// Inform to all the listeners that the channels has been changed.
			postEvent(new RCChannelsUpdatedEvent(RCManagerImpl.this));

			// Inform to all the listeners which channel lists have been changed.
			if (!updatedChannelLists.isEmpty()) {
				RCChannelList[] updatedLists = updatedChannelLists
						.toArray(new RCChannelList[updatedChannelLists.size()]);
				for (int i = 0; i < updatedLists.length; i++) {
					postEvent(new RCChannelListUpdatedEvent(RCManagerImpl.this, updatedLists[i]));
				}
			}

			return true;
		}
	}

	/**
	 * Orders summaries by channel list id with String.compareTo. A null id throws.
	 */
	static Comparator<ChannelListRef> CMP_RCT = new Comparator() {
		@Override
		public final int compare(Object o1, Object o2) {
			final ChannelListRef a = (ChannelListRef) o1;
			final ChannelListRef b = (ChannelListRef) o2;
			final String aStr = a.channelListId;
			final String bStr = b.channelListId;
			return aStr.compareTo(bStr);
		}
	};

	/**
	 * Orders channel lists by id in the same way as CMP_RCT.
	 */
	static Comparator<RCChannelList> CMP_RC = new Comparator() {
		@Override
		public final int compare(Object o1, Object o2) {
			final RCChannelList a = (RCChannelList) o1;
			final RCChannelList b = (RCChannelList) o2;
			final String strA = a.getChannelListId();
			final String strB = b.getChannelListId();
			return strA.compareTo(strB);
		}
	};

	private Vector<RCStb> availableSTBs = null;

	private RCStb targetSTB = null;

	private StbUpdater stbUpdater = null;

	private ChannelListJobRequestor chListsJobRequestor = null;

}
