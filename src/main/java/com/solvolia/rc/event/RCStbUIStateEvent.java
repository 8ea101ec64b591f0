/*
 * Carries one integer type code plus the creation time recorded by RCManagerEvent.
 */
package com.solvolia.rc.event;

public class RCStbUIStateEvent extends RCManagerEvent{

	private final int type;
	
	public RCStbUIStateEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return this.type;
	}
}
