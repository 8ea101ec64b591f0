package com.solvolia.rc.util;

import com.solvolia.rc.log.Logger;

/** Defines the keys of the remote control and its associated keycodes. It is an abstract class 
 * that establishes how these keycodes are supported in the specific platform.
 * 
 * 
 */
public abstract class RemoteControl {
	
	/**Constant which defines the message to log when is not possible to create KeyBoard (RemoteControl) 
	 * when trying to get its instance.*/
	private static final String GETINSTANCE_METHOD_MSG = "The system can not load/create the class/object of KeyBoard " +
											"Implementation.";
	
	/**Constant which defines the implementation class of KeyBoard (RemoteControl).*/
	private static final String DEFAULT_KEYBOARD="mhwp.nds.rc.DefaultRCLibRemoteControl";
	/**Cached instance*/
	private static RemoteControl instance;

	/**
	 * Key code for the up arrow
	 */
	public static final String UP_KEY = "UP";

	/**
	 * Key code for the right arrow
	 */
	public static final String RIGHT_KEY = "RIGHT";

	/**
	 * Key code for the down arrow
	 */
	public static final String DOWN_KEY = "DOWN";

	/**
	 * Key code for the left arrow
	 */
	public static final String LEFT_KEY = "LEFT";

	/**
	 * Key code for the ok button
	 */
	public static final String OK_KEY = "OK";

	/**
	 * Key code for the pause button
	 */
	public static final String PAUSE_KEY = "PAUSE";

	/**
	 * Key code for the play button
	 */
	public static final String PLAY_KEY = "PLAY";
	
	/**
	 * Key code for the back button
	 */
	public static final String BACK_KEY = "BACK";
	
	/**
	 * Key code for the forward button
	 */
	public static final String FORWARD_KEY = "FORWARD";

	/**
	 * Key code for the record button
	 */
	public static final String RECORD_KEY = "RECORD";
	
	/**
	 * Key code for the reverse button
	 */
	public static final String REVERSE_KEY = "REVERSE";

	/**
	 * Key code for the stop button
	 */
	public static final String STOP_KEY = "STOP";

	/**
	 * Key code for the channel up button
	 */
	public static final String CHANNEL_UP_KEY = "CHANNEL_UP";

	/**
	 * Key code for the channel down button
	 */
	public static final String CHANNEL_DOWN_KEY = "CHANNEL_DOWN";

	/**
	 * Key code for the channel guide button
	 */
	public static final String GUIDE_KEY = "GUIDE";

	/**
	 * Key code for the exit button
	 */
	public static final String EXIT_KEY = "EXIT";

	/**
	 * Key code for the menu button
	 */
	public static final String MENU_KEY = "MENU";

	/**
	 * Key code for the tv/stb switch button
	 */
	public static final String TV_KEY = "TV";

	/**
	 * Key code for the standby button
	 */
	public static final String STANDBY_KEY = "STANDBY";

	/**
	 * Key code for the mute button
	 */
	public static final String MUTE_KEY = "MUTE";

	/**
	 * Key code for the volume up button
	 */
	public static final String VOLUME_UP_KEY = "VOLUME_UP";
	
	/**
	 * Key code for the volume down button
	 */
	public static final String VOLUME_DOWN_KEY = "VOLUME_DOWN";
	
	/**
	 * Key code for the zoom button
	 */
	public static final String ZOOM_KEY = "ZOOM";
	
	//Numeric keys
	
	public static final String NUMERIC_KEY_ONE = "ONE";
	
	/**
	 * Like NUMERIC_KEY_ONE, the numeric keys are spelled-out words, not digits, so lookups must
	 * use these constants.
	 */
	public static final String NUMERIC_KEY_TWO = "TWO";
	
	public static final String NUMERIC_KEY_THREE = "THREE";
	
	public static final String NUMERIC_KEY_FOUR = "FOUR";
	
	public static final String NUMERIC_KEY_FIVE = "FIVE";
	
	public static final String NUMERIC_KEY_SIX = "SIX";
	
	public static final String NUMERIC_KEY_SEVEN = "SEVEN";
	
	public static final String NUMERIC_KEY_EIGHT = "EIGHT";
	
	public static final String NUMERIC_KEY_NINE = "NINE";
	
	public static final String NUMERIC_KEY_ZERO = "ZERO";
	
	
	/**
	 * Gets a view the KeyBoard (RemoteControl) implementation instance.
	 *
	 * @return KeyBoard (RemoteControl) implementation instance.
	 */
	public static RemoteControl getRemoteControl() {
		// The class lock makes the null check and the creation one step, so concurrent first
		// callers share one instance.
		synchronized (RemoteControl.class) {
			if (instance == null) {
				// Uses DEFAULT_KEYBOARD unless the system property names another class. The
				// property is read only until an instance exists.
				String implClass = System.getProperty(
					"com.solvolia.rc.util.RemoteControl.cl", //$NON-NLS-1$
					DEFAULT_KEYBOARD);
				if (implClass != null) {
					try {
						// The named class must have a public no-argument constructor and must
						// extend RemoteControl.
						instance = (RemoteControl) Class.forName(implClass).
							newInstance();
					} catch(java.lang.IllegalArgumentException e) {
						// A failure is logged only when the error bit is set. Otherwise it stays
						// silent until the Error below.
						if(Logger.isErrorEnabled()){
							final String clazz = RemoteControl.class.getName();
							final String method = "getRemoteControl"; //$NON-NLS-1$
							Logger.log(Logger.ERROR, clazz, method, 
									String.format(GETINSTANCE_METHOD_MSG, clazz), e);
						}
					}   
					catch(java.lang.SecurityException e) {
						if(Logger.isErrorEnabled()){
							final String clazz = RemoteControl.class.getName();
							final String method = "getRemoteControl"; //$NON-NLS-1$
							Logger.log(Logger.ERROR, clazz, method, 
									String.format(GETINSTANCE_METHOD_MSG, clazz), e);
						}
					}
					catch(java.lang.ClassNotFoundException e) {
						if(Logger.isErrorEnabled()){
							final String clazz = RemoteControl.class.getName();
							final String method = "getRemoteControl"; //$NON-NLS-1$
							Logger.log(Logger.ERROR, clazz, method, 
									String.format(GETINSTANCE_METHOD_MSG, clazz), e);
						}
					}
					catch(java.lang.InstantiationException e) {
						if(Logger.isErrorEnabled()){
							final String clazz = RemoteControl.class.getName();
							final String method = "getRemoteControl"; //$NON-NLS-1$
							Logger.log(Logger.ERROR, clazz, method, 
									String.format(GETINSTANCE_METHOD_MSG, clazz), e);
						}
					}
					catch(java.lang.IllegalAccessException e) {
						if(Logger.isErrorEnabled()){
							final String clazz = RemoteControl.class.getName();
							final String method = "getRemoteControl"; //$NON-NLS-1$
							Logger.log(Logger.ERROR, clazz, method, 
									String.format(GETINSTANCE_METHOD_MSG, clazz), e);
						}
					} 
				}
				
				// Throws an Error rather than returning null. Since instance stays null, the next
				// call retries the load.
				if (instance == null) {
					// No implementation could be created, fail
					throw new Error(
						"Error when creating KeyBoard instance."); //$NON-NLS-1$
				}
			}
		}
		// After the first success every caller gets this same object.
		return instance;
	}
	/**Adds a key and its keycode.
	 * @param key The key name
	 * @param keycode The keycode 
	 * @return if the key code has been added
	 */
	public abstract boolean addKeyCode(String key, int keycode);
	
	/**
	 * Replaces the keycode of a key.
	 * @param key The key name
	 * @param keycode The keycode 
	 * @return if the key code has been replaced
	 */
	public abstract boolean replaceKeyCode(String key, int keycode);
	
	/**
	 * Gets a key code for a nominated key.
	 * @param key The key
	 * @return the keycode for the key
	 */
	public abstract int getKeyCode(String key);
}
