package com.solvolia.rc;

import com.solvolia.rc.event.RCManagerEvent;
import com.solvolia.rc.event.RCManagerListener;
import com.solvolia.rc.log.Logger;

/**
 * The <code>RCManager</code> class represents a remote control manager.
 */
public abstract class RCManager {
    /**
     * Single instance of this class.
     */
    private static RCManager instance;

    /**
     * Null means detached. Only attachLocal sets it and only detach clears it, both under this
     * manager's lock.
     */
    private Object deviceOwner;

    /**
     * Creates a new instance of <code>RCManager</code> class. Defined protected so only subclasses can create instances.
     */
    protected RCManager() {
        // Empty, because constructor needs not work.
    }

    /**
     * Returns the instance of the <code>RCManager</code> class.
     *
     * @return the <code>RCManager</code> class instance
     */
    public static RCManager getInstance() {

        // Same lazy, lock-guarded creation as the other singletons in this package.
        synchronized (RCManager.class) {
            if (instance == null) {


                /* Name of the RCManager implementation class, configurable through a system property.
    	     */
                String className = System.getProperty("com.solvolia.rc.RCManager.cl", "mhwp.nds.rc.RCManagerImpl");

                if (null != className) {
                    try {
                        // A class that is not an RCManager subclass gives an uncaught
                        // ClassCastException.
                        instance = (RCManager) Class.forName(className).newInstance();
                    } catch (IllegalArgumentException e) {
                        // Failures are logged only when error logging is on; instance stays null
                        // in every case, so the check below throws.
                        if (Logger.isErrorEnabled()) {
                            String loggingClassName = RCManager.class.getName();
                            String message = String.format("The system can not load/create the object/class of RCManager Implementation.", loggingClassName);
                            Logger.log(4, loggingClassName, "getInstance", message, e);
                        }
                    } catch (SecurityException e) {
                        if (Logger.isErrorEnabled()) {
                            String loggingClassName = RCManager.class.getName();
                            String message = String.format("The system can not load/create the object/class of RCManager Implementation.", loggingClassName);
                            Logger.log(4, loggingClassName, "getInstance", message, e);
                        }
                    } catch (ClassNotFoundException e) {
                        if (Logger.isErrorEnabled()) {
                            String loggingClassName = RCManager.class.getName();
                            String message = String.format("The system can not load/create the object/class of RCManager Implementation.", loggingClassName);
                            Logger.log(4, loggingClassName, "getInstance", message, e);
                        }
                    } catch (InstantiationException e) {
                        if (Logger.isErrorEnabled()) {
                            String loggingClassName = RCManager.class.getName();
                            String message = String.format("The system can not load/create the object/class of RCManager Implementation.", loggingClassName);
                            Logger.log(4, loggingClassName, "getInstance", message, e);
                        }
                    } catch (IllegalAccessException e) {
                        if (Logger.isErrorEnabled()) {
                            String loggingClassName = RCManager.class.getName();
                            String message = String.format("The system can not load/create the object/class of RCManager Implementation.", loggingClassName);
                            Logger.log(4, loggingClassName, "getInstance", message, e);
                        }
                    }
                }

                // Throwing leaves instance null, so the next call retries loading the class.
                if (instance == null) {
                    throw new Error("Err when creating RCManager instance.");
                }

            }
        }

        return instance;
    }

    /**
     * Attach local remote control manager to host device.
     *
     * @param deviceOwner Object identifying host device.
     *
     * @throws RCException if the manager is already attached to a device
     */
    public final synchronized void attachLocal(final Object deviceOwner) throws RCException {
        // The already-attached check comes first, so passing null to an attached manager raises
        // RCException, not NullPointerException.
        if (this.deviceOwner != null) {
            throw new RCException("Manager already attached to a device");
        } else if (deviceOwner == null) {
            throw new NullPointerException("null deviceOwner not supported");
        } else {
            // The owner is stored before doAttachImp runs. If doAttachImp throws, the manager
            // still counts as attached and needs detach before attachLocal can succeed again.
            this.deviceOwner = deviceOwner;
            doAttachImp();
        }
    }

    /**
     * Detach local manager from the device.
     */
    public final synchronized void detach() {
        // Detaching a manager that was never attached does nothing and doDetachImp is not called.
        if (deviceOwner != null) {
            try {
                // Exceptions from doDetachImp are only printed. The finally clears the owner even
                // then, so the manager can always be attached again.
                doDetachImp();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                deviceOwner = null;
            }
        }
    }

    /**
     * Returns the device owner of this manager.
     *
     * @return device owner object
     */
    public Object getDeviceOwner() {
        return deviceOwner;
    }

    /**
     * Do attach implementation.
     */
    protected abstract void doAttachImp();

    /**
     * Do detach implementation.
     */
    protected abstract void doDetachImp();

    /**
     * Checks that the attached device has a UUID.
     *
     * @throws RCException if UUID is null
     */
    private final void checkUUID() throws RCException {
        // Only the subclass's UUID is checked, not deviceOwner, so the guarded calls do not
        // require attachLocal. The exception carries no message.
        if (getAttachedDeviceUUID() == null) {
            throw new RCException();
        }
    }

    /**
     * Check to see if registration to at least one STB is done
     */
    private void checkRegisteredToSTB() throws RCException {
        // isPaired repeats the UUID check, so methods that run both checks ask for the UUID twice.
        if (!isPaired()) {
            throw new RCException("Not regestered to any Set-top box.");
        }
    }

    /**
     * Get all registered STBs that are reachable.
     *
     * @return Array of <code>RCStb</code> objects, representing the registered STBs.
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCStb[] getReacheableSTBs() throws RCException {
        // Every STB operation checks the UUID before delegating, so an Impl method never runs
        // without one.
        checkUUID();
        return insightRegisteredSTBsImpl();
    }

    /**
     * Initiate a search to find available STBs.
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final void searchForSTBs() throws RCException {
        checkUUID();
        searchForSTBsImpl();
    }

    /**
     * This method forms a list of available STBs.
     *
     * @return Array of <code>RCStb</code> objects
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCStb[] getAllSTBs() throws RCException {
        checkUUID();
        return allSTBsImpl();
    }

    /**
     * Check to see if an STB is already paired.
     *
     * @param stbUUID UUID of the STB.
     *
     * @return <code>true</code> if the STB is already paired
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final boolean isPairedSTB(String stbUUID) throws RCException {
        checkUUID();
        return isPairedSTBImpl(stbUUID);
    }

    /**
     * Returns the Connected STB.
     *
     * @return the Connected STB
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCStb getConnectedSTB() throws RCException {
        checkUUID();
        return getConnectedSTBImpl();
    }

    /**
     * Unpairs the UUID from the STB
     *
     * @return error code
     */
    public final RCReturnCode unpair() throws RCException {
        checkUUID();

        // When nothing is paired this returns OK without calling unpairImpl, so unpairImpl only
        // runs while paired.
        if (!isPaired()) {
            //nothing to unpair
            return RCReturnCode.RCReturnCodeOK;
        } else {
            return unpairImpl();
        }
    }

    /**
     * Pairs with an STB using the entered pin code.
     *
     * @param pin Entered pin code.
     *
     * @return Error code for showing if the operation was successful or not.
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCReturnCode pair(String pin) throws RCException {
        checkUUID();
        return pairImpl(pin);
    }

    /**
     * Pairs with the STB the user chose.
     *
     * @param stb STB that user desired to connect to
     * @param pin The code that user enters
     * @return Error code for showing if the operation was successful or not.
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCReturnCode pairTo(RCStb stb, String pin) throws RCException {
        checkUUID();
        return pairToImpl(stb, pin);
    }

    /**
     * Requests pairing with the given STB.
     *
     * @param stb STB to pair with
     * @return error code
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCReturnCode requestPairingForSTB(RCStb stb) throws RCException {
        checkUUID();
        return requestPairingForSTBImpl(stb);
    }


    /**
     * Returns whether the remote UI is registered to one or more STBs.
     *
     * @return True, if remote UI is registered to at least one STBs
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final boolean isPaired() throws RCException {
        checkUUID();
        return isRegisteredImpl();
    }

    /**
     * Get a list of all supported channels for this remote UI.
     *
     * @return Array of <code>RCChannel</code> objects, each representing a supported channel.
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCChannel[] getChannels() throws RCException {
        checkUUID();

        // Channel and key operations also require pairing. When not paired they throw RCException
        // instead of returning RCReturnCodeNotRegistered.
        checkRegisteredToSTB();

        return getChannelsImpl();
    }

    /**
     * This method forms a list of all channel lists supported by the connected STB.
     *
     * @return Array of <code>RCChannelList</code> objects.
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCChannelList[] getRCChannelLists() throws RCException {
        checkUUID();

        checkRegisteredToSTB();

        return getRCChannelListsImpl();
    }

    /**
     * Get the currently selected channel list entry object at which the STB is tuned
     *
     * @return <code>RCChannelListEntry</code> object
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCChannelListEntry getSelectedChannelListEntry() throws RCException {
        checkUUID();

        checkRegisteredToSTB();

        return getSelectedChannelListEntryImpl();
    }


    /**
     * This method assigns the passed STB as the dest STB
     *
     * @param newDestStb the Destination STB that the UI needs to send events to
     *
     * @return ReturnCode for showing whether the operation was successful or not.
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCReturnCode switchTo(RCStb newDestStb) throws RCException {
        checkUUID();
        // Switching, pairing and setting the connected STB need only a UUID, not an existing
        // pairing.
        return switchToImpl(newDestStb);
    }

    /**
     * Select the given channel list entry at the STB.
     *
     * @param listEntry <code>RCChannelListEntry</code> object, that is given by the STB.
     *
     * @return ReturnCode for showing if the operation was successful or not.
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCReturnCode selectChannelListEntry(RCChannelListEntry listEntry) throws RCException {
        checkUUID();

        checkRegisteredToSTB();

        return selectChannelListEntryImpl(listEntry);
    }

    /**
     * Send a Key to the STB.
     *
     * @param keyCode Key to send to the STB.
     *
     * @return ReturnCode for showing if the operation was successful or not.
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCReturnCode sendKeyCode(int keyCode) throws RCException {
        checkUUID();

        checkRegisteredToSTB();

        return sendKeyCodeImpl(keyCode);
    }

    /**
     * Send a number key to the STB.
     *
     * @param number The number of the digit key that should be send to the STB.
     *
     * @return ReturnCode for showing if the operation was successful or not.
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    public final RCReturnCode sendKeyNumber(int number) throws RCException {
        checkUUID();

        checkRegisteredToSTB();

        return sendKeyNumberImpl(number);
    }

    /**
     * The connected STB is set from the UI
     *
     * @param stb The new connected STB
     *
     * @throws RCException occurred duration the initialization/configuration
     */
    public final void setConnectedSTB(RCStb stb) throws RCException {
        checkUUID();
        setConnectedSTBImp(stb);
    }

    /**
     * Gets the channel list with ID as parameter
     *
     * @param id List ID
     * @return Channel list
     *
     * @throws RCException exception occurred
     */

    public final RCChannelList getChannelList(String id) throws RCException {
        checkUUID();

        checkRegisteredToSTB();

        return getChannelListImp(id);
    }

    /**
     * Gets the channel with the given locator.
     *
     * @param locator locator of the channel
     * @return the channel
     *
     * @throws RCException occurred
     */
    public final RCChannel getChannel(String locator) throws RCException {
        checkUUID();

        checkRegisteredToSTB();

        return getChannelImpl(locator);
    }

    /**
     * Register a listener for this manager class. All registered listeners will get informed about events in this instance.
     *
     * @param listener a class that implements <code>RCManagerListener</code> interface.
     */
    public final void addListener(RCManagerListener listener) {
        // Listener registration and disconnect skip the UUID check, so they work before a UUID is
        // available.
        addListenerImpl(listener);
    }

    /**
     * Remove a listener for this manager class.
     *
     * @param listener a class that implements <code>RCManagerListener</code> interface.
     */
    public final void removeListener(RCManagerListener listener) {
        removeListenerImpl(listener);
    }

    /**
     * Disconnect any existing device
     */
    public final void disconnect() {
        disconnectImpl();
    }

    /**
     * Actually add a listener. All registered listeners will get informed about events in this instance.
     *
     * @param listener a class that implements <code>RCManagerListener</code> interface.
     */
    protected abstract void addListenerImpl(final RCManagerListener listener);

    /**
     * Actually remove a listener.
     *
     * @param listener a class that implements <code>RCManagerListener</code> interface.
     */
    protected abstract void removeListenerImpl(final RCManagerListener listener);

    /**
     * @see #disconnect
     */
    protected abstract void disconnectImpl();

    /**
     * @see #getReacheableSTBs
     */
    protected abstract RCStb[] insightRegisteredSTBsImpl() throws RCException;

    /**
     * @see #searchForSTBs
     */
    protected abstract void searchForSTBsImpl();

    /**
     * @see #getAllSTBs
     */
    protected abstract RCStb[] allSTBsImpl() throws RCException;

    /**
     * @see #isPairedSTB(String)
     */
    protected abstract boolean isPairedSTBImpl(String stbUUID) throws RCException;

    /**
     * @see #getConnectedSTB()
     */
    protected abstract RCStb getConnectedSTBImpl() throws RCException;

    /**
     * Unpairs the UUID from the STB
     *
     * @return returnCode
     *
     * @throws RCException exception occurred duration the initialization/configuration
     */
    protected abstract RCReturnCode unpairImpl() throws RCException;

    /**
     * @see #pair
     */
    protected abstract RCReturnCode pairImpl(String pin) throws RCException;

    /**
     * @see #pairTo
     */
    protected abstract RCReturnCode pairToImpl(RCStb stb, String pin) throws RCException;

    /**
     * @see #requestPairingForSTB
     */
    protected abstract RCReturnCode requestPairingForSTBImpl(RCStb stbToPairWith) throws RCException;

    /**
     * @see #isPaired
     */
    protected abstract boolean isRegisteredImpl() throws RCException;

    /**
     * @see #getChannels
     */
    protected abstract RCChannel[] getChannelsImpl() throws RCException;

    /**
     * @see #getRCChannelLists
     */
    protected abstract RCChannelList[] getRCChannelListsImpl();

    /**
     * @see #getSelectedChannelListEntry
     */
    protected abstract RCChannelListEntry getSelectedChannelListEntryImpl() throws RCException;

    /**
     * @see #switchTo
     */
    protected abstract RCReturnCode switchToImpl(RCStb newDestStb) throws RCException;

    /**
     * @see #selectChannelListEntry
     */
    protected abstract RCReturnCode selectChannelListEntryImpl(RCChannelListEntry listEntry) throws RCException;

    /**
     * @see #sendKeyCode
     */
    protected abstract RCReturnCode sendKeyCodeImpl(int keyCode) throws RCException;

    /**
     * @see #sendKeyNumber
     */
    protected abstract RCReturnCode sendKeyNumberImpl(int number) throws RCException;

    /**
     * Defines the specific actions for setting the connected STB to the the passed one
     *
     * @param stb The connected STB
     *
     * @throws RCException occurred
     */
    protected abstract void setConnectedSTBImp(RCStb stb) throws RCException;

    /**
     * Returns the channel for the passed locator
     *
     * @param locator
     * @return RCChannel
     *
     * @throws RCException occurred
     */
    public abstract RCChannel getChannelImpl(String locator) throws RCException;

    /**
     * Returns the channel list for the passed id
     *
     * @param id
     * @return RCChannelList
     *
     * @throws RCException occurred
     */
    public abstract RCChannelList getChannelListImp(String id) throws RCException;

    /**
     * Returns the Attached Device UUID.
     *
     * @return the attached device UUID
     */
    public abstract String getAttachedDeviceUUID();

    /**
     * Actually post Event
     */
    protected abstract void postEventImpl(RCManagerEvent event);

    /**
     * Reports events to the registered listeners.
     *
     * @param event event to post
     */
    protected void postEvent(RCManagerEvent event) {
        // Protected so that only subclasses publish manager events; delivery is left to
        // postEventImpl.
        postEventImpl(event);
    }
}
