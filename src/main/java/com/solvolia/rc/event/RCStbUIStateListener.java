/*
 * Callback that receives RCStbUIStateEvent instances through modalStateChanged, its only declared
 * method.
 */
package com.solvolia.rc.event;

import java.util.EventListener;

public interface RCStbUIStateListener extends EventListener{

	public void modalStateChanged(RCStbUIStateEvent event);
}
