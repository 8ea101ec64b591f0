package com.solvolia.rc;

import com.solvolia.rc.event.RCVolumeEvent;
import com.solvolia.rc.event.RCVolumeListener;
import com.solvolia.rc.log.Logger;

/**
 * RCVolume is the middle level class to set a new volume level 
 * for the STB or getting the current volume level, and set 
 * mute mode or get mute status.
 * It is a partial implementation in the sense that each device
 * accessor class should supply the method implementations.
 */
public abstract class RCVolume {
	/**
	 * Cached instance
	 */
    private static RCVolume instance;

    /**
     * Creates a RCVolume instance
     * 
     * @see #getInstance
     */
    protected RCVolume() {
    }

    /**
     * Returns a view for RCVolume implementation instance
     * 
     * @return RCVolume implementation instance
     */
    public static RCVolume getInstance() {
        // The class lock makes the null check and the creation one step, so callers racing on
        // first use all get the same instance.
        synchronized (RCVolume.class) {
            if (instance == null) {
                // System.getProperty returns the given default when the property is unset, so the
                // default implementation is used unless the property names another class.
                String implClass = System.getProperty("com.solvolia.rc.RCVolume.cl", //$NON-NLS-1$
                    "mhwp.nds.rc.RCVolumeImpl"); //$NON-NLS-1$
                if (implClass != null) {
                    try {
                        // The named class must have a public no-argument constructor and must
                        // extend RCVolume.
                        instance = (RCVolume)Class.forName(implClass).newInstance();
                    } catch (IllegalArgumentException e) {
            			// Each load failure is only logged, and only when the error bit is set.
            			// The instance stays null, and the check below turns that into an Error.
            			if(Logger.isErrorEnabled()) {
            				final String clazz = RCVolume.class.getName();
        					final String method = "getInstance"; //$NON-NLS-1$
        					Logger.log(Logger.ERROR, clazz, method, 
        							String.format("The system can not load/create the object/class of RCManager Implementation.", 
        									clazz), e);
        				}
                    } catch (SecurityException e) {
                    	if(Logger.isErrorEnabled()) {
            				final String clazz = RCVolume.class.getName();
        					final String method = "getInstance"; //$NON-NLS-1$
        					Logger.log(Logger.ERROR, clazz, method, 
        							String.format("The system can not load/create the object/class of RCManager Implementation.", 
        									clazz), e);
        				}
                    } catch (ClassNotFoundException e) {
                    	if(Logger.isErrorEnabled()) {
            				final String clazz = RCVolume.class.getName();
        					final String method = "getInstance"; //$NON-NLS-1$
        					Logger.log(Logger.ERROR, clazz, method, 
        							String.format("The system can not load/create the object/class of RCManager Implementation.", 
        									clazz), e);
        				}
                    } catch (InstantiationException e) {
                    	if(Logger.isErrorEnabled()) {
            				final String clazz = RCVolume.class.getName();
        					final String method = "getInstance"; //$NON-NLS-1$
        					Logger.log(Logger.ERROR, clazz, method, 
        							String.format("The system can not load/create the object/class of RCManager Implementation.", 
        									clazz), e);
        				}
                    } catch (IllegalAccessException e) {
                    	if(Logger.isErrorEnabled()) {
            				final String clazz = RCVolume.class.getName();
        					final String method = "getInstance"; //$NON-NLS-1$
        					Logger.log(Logger.ERROR, clazz, method, 
        							String.format("The system can not load/create the object/class of RCManager Implementation.", 
        									clazz), e);
        				}
                    }
                }
                // Throws an Error instead of returning null. Since instance is still null, the
                // next call tries the load again.
                if (instance == null) {
                    // No implementation could be created, fail
                    throw new Error("Err when creating " + RCVolume.class + " instance."); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        // After the first success every caller gets this same object.
        return instance;
    }

    public abstract void setMute(boolean mute) throws RCException;

    /**
     * Whether duplicate or null listeners are accepted is decided by addListenerImpl.
     */
    public void addListener(RCVolumeListener listener) {
    	addListenerImpl(listener);
    }

    public void removeListener(RCVolumeListener listener) {
    	removeListenerImpl(listener);
    }

    protected abstract void addListenerImpl(RCVolumeListener listener);

    protected abstract void removeListenerImpl(RCVolumeListener listener);

    /**
     * Post a state change event
     * 
     */
    protected void postEvent(RCVolumeEvent event) {
    	// Only forwards the event. Dispatch to listeners, and on which thread, is left to
    	// postEventImpl.
    	this.postEventImpl(event);
    }
    
    protected abstract void postEventImpl(RCVolumeEvent event);
    
	/**
	 * Gets current volume level
	 * 
	 * @return volume level
	 * @throws RCException
	 */
	public abstract int getVoumeLevel() throws RCException;

	/**
	 * Sets the new volume level.
	 * 
	 * @param newLevel The new volume level
	 * @throws RCException
	 */
	public abstract void setVoumeLevel(int newLevel) throws RCException;
	
	/**
	 * Gets mute status.
	 * 
	 * @return mute true = mute on, false = mute off
	 * @throws RCException
	 */
	public abstract boolean isMute() throws RCException;
}
