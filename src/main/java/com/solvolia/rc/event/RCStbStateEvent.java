package com.solvolia.rc.event;

/**
 * The type is meant to be one of the STB_* values and the reason one of the *_REASON values.
 * Neither is checked.
 */
public class RCStbStateEvent extends RCManagerEvent{

	public static final int STB_ADDED = 0;
	
	public static final int STB_REMOVED = 1;
	
	public static final int STB_CHANGED = 2;

	/**
	 * The value -1 keeps NO_REASON apart from NETWORK_FAILED_REASON, which is 0.
	 */
	public static final int NO_REASON = -1;

	public static final int NETWORK_FAILED_REASON = 0;
	
	public static final int STB_NOT_REGISTERED_REASON = 1;
	
	public static final int STB_INITIALIZED_DONE_REASON = 2;
	
	public static final int STB_INITIALIZATION_FAILED_REASON = 3;
	
	
	private final String uuid;
	
	private final int type;
	
	private final int reason;
	
	/** Create an instance of RCStbStateEvent object, indicating the stb state changes.
	 * 
	 *  Note the reason field will be -1 (NO_REASON)
	 *  
	 * @param source The source of the event
	 * @param uuid The stb uuid
	 * @param type The STB state change event type
	 */
	public RCStbStateEvent(Object source, String uuid, int type) {
		// -1 is NO_REASON. The two groups reuse the same numbers (STB_ADDED and
		// NETWORK_FAILED_REASON are both 0), so read each through its own getter.
		this(source, uuid, type, -1);
	}
	/** Create an instance of RCStbStateEvent object, indicating the stb state changes.
	 *  More details of the reason of the event can be obtained from the reason parameter.
	 *  
	 * @param source The source of the event
	 * @param uuid The stb uuid
	 * @param type The STB state change event type
	 * @param reason The reason related to the event
	 */
	public RCStbStateEvent(Object source, String uuid, int type, int reason) {
		super(source);
		this.uuid = uuid;
		this.type = type;
		this.reason = reason;
	}
	
	public String getStbUUID() {
		return this.uuid;
	}
	
	public int getType() {
		return this.type;
	}
	
	public int getReason() {
		return this.reason;
	}
}
