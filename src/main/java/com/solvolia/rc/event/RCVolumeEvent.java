package com.solvolia.rc.event;

/**
 * Defines an event to notify the volume changed or the mute status.
 * For each event, a <b>Type</b> is set. The types are RC_VOLUME_CHANGED,
 * RC_MUTE_SWITCHED and RC_INITIAL_STATE.
 * 
 *  In case of RC_VOLUME_CHANGED, getVolumeLevel() gives the volume level.
 *  In case of RC_MUTE_SWITCHED, isMuted() gives the mute status.
 *  In case of RC_INITIAL_STATE, both volume level and mute status can be got.
 * 
 * 
 */
public class RCVolumeEvent extends RCManagerEvent{

	public static final int RC_VOLUME_CHANGED=0;
	public static final int RC_MUTE_SWITCHED=1;
	public static final int RC_INITIAL_STATE=2;	
	private final int type;
	

	/**
	 * A field a constructor does not set keeps its default. A mute event reports level 0 and a
	 * volume event reports isMuted false, so check getType() first.
	 */
	private int vlevel;
	private boolean isMuted;
	
	/**
	 * Create an RCVolumeEvent for volume changed.
	 * 
	 * @param source
	 * @param vlevel
	 */
	public RCVolumeEvent(Object source, int vlevel) {
		super(source);
		this.type = RC_VOLUME_CHANGED;
		this.vlevel = vlevel;
	}
	
	/**
	 * Create an RCVolumeEvent for mute changed.
	 * 
	 * @param source
	 * @param isMuted
	 */
	public RCVolumeEvent(Object source, boolean isMuted) {
		super(source);
		this.type = RC_MUTE_SWITCHED;
		this.isMuted = isMuted;
	}
	
	/**
	 * Create an RCVolumeEvent for signaling the initial state.
	 * 
	 * @param source
	 * @param isMuted the initial mute state.
	 * @param vlevel the initial volume state.
	 */
	public RCVolumeEvent(Object source, boolean isMuted, int vlevel) {
		super(source);
		this.type = RC_INITIAL_STATE;
		this.isMuted = isMuted;
		this.vlevel = vlevel;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Meaningful only for RC_MUTE_SWITCHED and RC_INITIAL_STATE.
	 */
	public boolean isMuted() {
		return isMuted;
	}
	
	/**
	 * Meaningful only for RC_VOLUME_CHANGED and RC_INITIAL_STATE. For RC_MUTE_SWITCHED it returns
	 * 0.
	 */
	public int getVolumeLevel() {
		return vlevel;
	}
}
