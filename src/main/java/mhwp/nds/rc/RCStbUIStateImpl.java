/*
 * The modalState field is written once by the constructor's initial read and again by update on
 * each STB-State notification, and getModalState reads it. Notifications are also posted to
 * listeners through the dispatcher. IDLE stays in place until either source supplies a value.
 */
package mhwp.nds.rc;

import com.solvolia.rc.RCStbUIState;
import com.solvolia.rc.event.RCStbUIStateEvent;
import com.solvolia.rc.event.RCStbUIStateListener;
import com.solvolia.rc.log.Logger;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Observable;
import java.util.Observer;

import unnamed.CallResult;
import unnamed.EventDispatcher;
import unnamed.ListenerDispatcher;
import unnamed.ModalResponse;
import unnamed.StbStateService;
import unnamed.StbUpnpManager;
import unnamed.ThreadedEventDispatcher;

/**
 * Keeps the last known modal state of the STB user interface and forwards STB-State changes to
 * RCStbUIStateListeners on the threaded dispatcher, like RCVolumeImpl does for the volume.
 */
public class RCStbUIStateImpl extends RCStbUIState implements Observer {

	/**
	 * This holds an RCStbUIState int value, not an RCStbModalState constant.
	 */
	private int modalState = RCStbStateModalState_IDLE;

	/**
	 * Each listener call is wrapped separately, so one listener's throwable is logged and the
	 * others are still notified.
	 */
	private ListenerDispatcher stateListeners =
			new ThreadedEventDispatcher(new EventDispatcher() {
				@Override
				public final void dispatch(EventListener[] src, EventObject evt) {
					RCStbUIStateListener[] listeners = (RCStbUIStateListener[]) src;
					RCStbUIStateEvent event = (RCStbUIStateEvent) evt;
					for (int i = 0; i < listeners.length; i++) {
						try {
							listeners[i].modalStateChanged(event);
						} catch (Throwable t) {
							if (Logger.isErrorEnabled()) {
								String cls = RCStbUIState.class.getName();
								Logger.log(4, cls, "dispatch method", "Exception while dispatching event", t);
							}
						}
					}
				}
			}, RCStbUIStateListener.class);

	/**
	 * Registers for STB-State notifications first, then reads the current state.
	 */
	public RCStbUIStateImpl() {
		// Registering before the read means a change sent while the read is in progress still
		// reaches update.
		StbUpnpManager.getService(StbStateService.getServiceId()).addObserver(this);
		ModalResponse response = StbStateService.getStbState(new CallResult());
		// A null response or a missing modal state keeps IDLE.
		if (response != null && response.modalState != null) {
			modalState = response.modalState.getStbModelState();
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// Other notification payloads are ignored.
		if (arg instanceof RCStbUIStateEvent) {
			RCStbUIStateEvent event = (RCStbUIStateEvent) arg;
			// The event's type becomes the stored state before posting, so anything reading
			// getModalState during the post sees the new value.
			modalState = event.getType();
			postEvent(event);
		}
	}

	@Override
	public void addListenerImpl(RCStbUIStateListener listener) {
		stateListeners.addListener(listener);
	}

	@Override
	public void removeListenerImpl(RCStbUIStateListener listener) {
		stateListeners.removeListener(listener);
	}

	@Override
	public void postEventImpl(RCStbUIStateEvent event) {
		stateListeners.dispatch(event);
	}

	@Override
	public int getModalState() {
		return modalState;
	}
}
