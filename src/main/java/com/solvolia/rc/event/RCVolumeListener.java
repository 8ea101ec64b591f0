package com.solvolia.rc.event;

import java.util.EventListener;

/**
 * Called both for changes and for the initial state, so check the event type before reading level
 * or mute.
 */
public interface RCVolumeListener extends EventListener{

	/**
	 * Method to be invoked when volume changes.
	 * Can also be called when notifying the initial volume state.
	 * 
	 * @param vev the volume event
	 */
	public void volumeChanged(RCVolumeEvent vev);
}
