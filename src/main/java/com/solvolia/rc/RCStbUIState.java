package com.solvolia.rc;

import com.solvolia.rc.event.RCStbUIStateEvent;
import com.solvolia.rc.event.RCStbUIStateListener;
import com.solvolia.rc.log.Logger;

/**
 * The <code>RCStbUIState</code> class represents the state of the User interface of the STB which appeared on the screen. Listeners are
 * informed about the state changes.
 */
public abstract class RCStbUIState {
    /**
     * Values returned by getModalState: 0 idle, 1 digit entry, 2 arrow choice.
     */
    public static int RCStbStateModalState_IDLE = 0;
    

    public static int RCStbStateModalState_DIGIT_ENTRY = 1;
    

    public static int RCStbStateModalState_ARROW_CHOICE = 2;
    

    /**
     * Single instance of this class.
     */
    private static RCStbUIState instance;

    /**
     * Creates a new instance of <code>RCStbUIState</code> class. Defined protected so only subclasses can create instances.
     */
    protected RCStbUIState() {
        // Empty, because constructor needs not work.
    }

    /**
     * Returns the instance of this class - actually a class that extends this class.
     *
     * @return the <code>RCStbUIState</code> or subclases class instance
     */
    public static RCStbUIState getInstance() {

        // Created lazily under the class lock, like the manager and event store singletons.
        synchronized (RCStbUIState.class) {
            if (instance == null) {
                // The implementation class comes from this system property, with a fixed default
                // when it is not set.
                String className = System.getProperty("com.solvolia.rc.RCStbUIState.cl", "mhwp.nds.rc.RCStbUIStateImpl");

                if (null != className) {
                    try {
                        // A class that is not an RCStbUIState subclass gives an uncaught
                        // ClassCastException.
                        instance = (RCStbUIState) Class.forName(className).newInstance();
                    } catch (IllegalArgumentException e) {
                        // Failures are logged only when error logging is on; instance stays null,
                        // so the check below throws.
                        if (Logger.isErrorEnabled()) {
                            String loggingClassName = RCStbUIState.class.getName();
                            String message = String.format("The system can not load/create the object/class of RCManager Implementation.", loggingClassName);
                            Logger.log(4, loggingClassName, "getInstance", message, e);
                        }
                    } catch (SecurityException e) {
                        if (Logger.isErrorEnabled()) {
                            String loggingClassName = RCStbUIState.class.getName();
                            String message = String.format("The system can not load/create the object/class of RCManager Implementation.", loggingClassName);
                            Logger.log(4, loggingClassName, "getInstance", message, e);
                        }
                    } catch (ClassNotFoundException e) {
                        if (Logger.isErrorEnabled()) {
                            String loggingClassName = RCStbUIState.class.getName();
                            String message = String.format("The system can not load/create the object/class of RCManager Implementation.", loggingClassName);
                            Logger.log(4, loggingClassName, "getInstance", message, e);
                        }
                    } catch (InstantiationException e) {
                        if (Logger.isErrorEnabled()) {
                            String loggingClassName = RCStbUIState.class.getName();
                            String message = String.format("The system can not load/create the object/class of RCManager Implementation.", loggingClassName);
                            Logger.log(4, loggingClassName, "getInstance", message, e);
                        }
                    } catch (IllegalAccessException e) {
                        if (Logger.isErrorEnabled()) {
                            String loggingClassName = RCStbUIState.class.getName();
                            String message = String.format("The system can not load/create the object/class of RCManager Implementation.", loggingClassName);
                            Logger.log(4, loggingClassName, "getInstance", message, e);
                        }
                    }
                }

                if (instance == null) {
                    // Class.toString gives the message "Err when creating class
                    // com.solvolia.rc.RCStbUIState instance."; the next call retries loading the class.
                    throw new Error("Err when creating " + RCStbUIState.class + " instance.");
                }

            }
        }

        return instance;
    }

    /**
     * Register a listener for this state class. All registered listeners will get informed about state changes.
     *
     * @param listener instance of <code>RCStbUIStateListener</code>
     */
    public void addListener(final RCStbUIStateListener listener) {
        // Unlike in RCManager this wrapper is not final, so subclasses may override it directly
        // instead of addListenerImpl.
        addListenerImpl(listener);
    }

    /**
     * Remove a listener from this state class.
     *
     * @param listener instance of <code>RCStbUIStateListener</code>
     */
    public void removeListener(final RCStbUIStateListener listener) {
        removeListenerImpl(listener);
    }

    
    /**
     * Actually add a listener.
     */
    public abstract void addListenerImpl(final RCStbUIStateListener listener);

    
    /**
     * Actually remove a listener.
     */
    public abstract void removeListenerImpl(final RCStbUIStateListener listener);

    /**
     * Public and abstract; subclasses publish state changes through the protected postEvent below.
     */
    public abstract void postEventImpl(final RCStbUIStateEvent event); 

    /**
     * Notify subscribed listeners.
     *
     * @param event instance of <code>RCStbUIStateEvent</code>
     */
    protected void postEvent(RCStbUIStateEvent event) {
        postEventImpl(event);
    }
  
    
    /**
     * Returns the modal state of the STB
     *
     * @return modal state of the STB
     */
    public abstract int getModalState();
}
