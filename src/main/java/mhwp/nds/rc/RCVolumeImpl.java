/*
 * Exposes set-top box volume and mute through the RCVolume API and keeps a local VolumeState copy
 * that the getters read. Setters only forward the new value to VolumeService. The cache changes
 * when update() receives the service's old/new state pair, which is also turned into an
 * RCVolumeEvent and handed to the registered listeners through the threaded dispatcher. The
 * constructor registers as observer first, then reads the initial state.
 */
package mhwp.nds.rc;

import com.solvolia.rc.RCException;
import com.solvolia.rc.RCVolume;
import com.solvolia.rc.event.RCVolumeEvent;
import com.solvolia.rc.event.RCVolumeListener;
import com.solvolia.rc.log.Logger;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Observable;
import java.util.Observer;

import unnamed.CallResult;
import unnamed.EventDispatcher;
import unnamed.ListenerDispatcher;
import unnamed.StbUpnpManager;
import unnamed.ThreadedEventDispatcher;
import unnamed.VolumeService;
import unnamed.VolumeState;
import unnamed.XmlUtils;

public class RCVolumeImpl extends RCVolume implements Observer {
	
	private VolumeState rctVolume;
	/**
	 * Delivers each event to every RCVolumeListener in turn. A Throwable from one listener is
	 * logged and caught, so later listeners still receive the event.
	 */
	private ListenerDispatcher volumeListeners = 
			new ThreadedEventDispatcher(new EventDispatcher() {
				@Override
				public final void dispatch(EventListener[] src, EventObject evt) {
					RCVolumeListener[] listeners = (RCVolumeListener[]) src;
					RCVolumeEvent event = (RCVolumeEvent) evt;
					for (int i = 0; i < listeners.length; i++) {
						try {
							listeners[i].volumeChanged(event);
						} catch (Throwable t) {
							if (Logger.isErrorEnabled()) {
								String cls = RCVolume.class.getName();
								Logger.log(4, cls, "dispatch method", //$NON-NLS-1$
										String.format("Exception while dispatching event", cls), //$NON-NLS-1$
										t);
							}
						}
					}
				}
			}, RCVolumeListener.class);

	public RCVolumeImpl() {
		((VolumeService) StbUpnpManager
				.getService(VolumeService.getServiceId())).addObserver(this);
		getVolumeState();
	}

	/**
	 * Refreshes the cache from VolumeService. A null reply is replaced by a fresh VolumeState, so
	 * the getters never dereference null.
	 */
	private void getVolumeState() {
		CallResult result = new CallResult();
		XmlUtils.getStbUuid();
		this.rctVolume = VolumeService.getVolumeState(result);
		if (this.rctVolume == null) {
			this.rctVolume = new VolumeState();
		}
	}

	/**
	 * Returns the cached flag without querying the service, so a value just sent through setMute
	 * shows here only after update() or getVolumeState() has replaced the cache.
	 */
	@Override
	public boolean isMute() throws RCException {
		XmlUtils.checkPaired();
		return rctVolume.muted;
	}

	/**
	 * Forwards the level to the service without touching the cached state.
	 */
	@Override
	public void setVoumeLevel(int level) throws RCException {
		XmlUtils.checkPaired();
		CallResult result = new CallResult();
		XmlUtils.getStbUuid();
		VolumeService.setVolumeLevel(level, result);
	}

	@Override
	public int getVoumeLevel() throws RCException {
		XmlUtils.checkPaired();
		return rctVolume.level;
	}

	@Override
	public void setMute(boolean mute) throws RCException {
		XmlUtils.checkPaired();
		CallResult result = new CallResult();
		XmlUtils.getStbUuid();
		VolumeService.setMute(mute, result);
	}

	@Override
	public void update(Observable o, Object arg) {
		// Expects a two-element array holding the previous state and then the new state. Any other
		// argument type is ignored.
		if (arg instanceof VolumeState[]) {
			VolumeState[] array = (VolumeState[]) arg;
			VolumeState oldState = array[0];
			VolumeState newState = array[1];
			if (newState == null) {
				// A missing new state is read back from the service.
				getVolumeState();
				newState = rctVolume;
			}
			RCVolumeEvent event = null;
			// A mute change takes precedence: if both mute and level differ, the event carries
			// only the mute flag. With no previous state, the event carries both values.
			if (oldState != null && newState != null) {
				if (oldState.muted != newState.muted) {
					event = new RCVolumeEvent(this, newState.muted);
				} else if (oldState.level != newState.level) {
					event = new RCVolumeEvent(this, newState.level);
				}
			} else {
				event = new RCVolumeEvent(this, newState.muted, newState.level);
			}
			
			// Caches a copy rather than the notifier's object. If cloning fails, the old cache is
			// kept but the event is still posted.
			try {
				rctVolume = (VolumeState) newState.clone();
			} catch (CloneNotSupportedException e) {
				if (Logger.isDebugEnabled()) {
					Logger.log(1, this, "update", //$NON-NLS-1$
							e.getMessage(), e);
				}
			}
			postEvent(event);
		}
	}

	@Override
	protected void addListenerImpl(RCVolumeListener listener) {
		volumeListeners.addListener(listener);
	}

	@Override
	protected void removeListenerImpl(RCVolumeListener listener) {
		volumeListeners.removeListener(listener);
	}

	@Override
	protected void postEventImpl(RCVolumeEvent event) {
		volumeListeners.dispatch(event);
	}
}
