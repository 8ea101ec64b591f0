package com.solvolia.rc.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Static Class used for logging.
 * 
 * Levels are bit flags: 1 represents DEBUG, 2 WARN, 4 ERROR.
 * It is possible to activate all logging levels by calling setlogLovel(7) or only ERROR logs by calling
 * setlogLovel(4)
 * 
 * 
 */
public class Logger {

	/**
	 * Levels are OR-ed into one mask. For example, DEBUG|ERROR = 5 enables debug and error but not
	 * warn.
	 */
	public static final int DEBUG = 0x01;
	public static final int WARN = 0x02;
	public static final int ERROR = 0x04;
	
	/**Format for the class part of a log line.*/
	private static final String CLASS = "Class : %s "; //$NON-NLS-1$
	/**Format for the method part of a log line.*/
	private static final String METHOD = "Method : %s"; //$NON-NLS-1$
	/**Format for the message part of a log line.*/
	private static final String MSG = ":: %s "	; //$NON-NLS-1$
	/**Default log tag.*/
	private static final String TAG = "RCLib"; //$NON-NLS-1$
	/**Sub-tags per log level.*/
	private static final Map<Integer, String> subTags = new HashMap<Integer, String>(3);
	/**Constant which defines the separation of string parts on logging.*/ 
	private static final String SPACE = "\t"; //$NON-NLS-1$
	/**	Default implementation class of the Log interface.*/
	private static final String DEFAULT_RCLIB_LOGGER = "com.solvolia.rc.util.DefaultRCLibLogger"; //$NON-NLS-1$
	private static final String DEFAULT_LOGGER_FOR_DALVIK = "mhwp.nds.rc.AndroidLogger";
	private static String DEFAULT_LOGGER_CLASS;
	/**	Constant which defines the separation of string parts on logging.*/
	private static final String EMPTY_STRING = " "; //$NON-NLS-1$
	
	
	private static final boolean ACTIVE_LOG = false;

    /**	Bit mask of the enabled log levels.*/
    private static int log_level = 0;
	
	private static Log log;
	
	static {
		// The keys match the single level values 1, 2 and 4. A combined mask such as 3 has no
		// sub-tag.
		subTags.put(1, ".DEBUG");
		subTags.put(2, ".WARN");
		subTags.put(4, ".ERROR");
		
		// The property may be missing, and then the non-Dalvik default is chosen. The name
		// comparison ignores case.
		final String dalvikVM = System.getProperty("java.vm.name");
		if (dalvikVM != null && dalvikVM.equalsIgnoreCase("Dalvik")) {
			// Decided once when the class loads. Later changes to java.vm.name have no effect.
			DEFAULT_LOGGER_CLASS = DEFAULT_LOGGER_FOR_DALVIK;
		} else {
			DEFAULT_LOGGER_CLASS = DEFAULT_RCLIB_LOGGER;
		}
	}

	/** Cached instance */
	private static Log instance;

	/**
	 * Returns a view for Log implementation instance.
	 * 
	 * @return Log implementation instance
	 */
	private static Log getInstance() {
		final String clazz = Logger.class.getName();
		synchronized (Logger.class) {
			if (instance == null) {
				// The system property overrides the default chosen in the static block. It is read
				// only until an instance is created.
				String implClass = System.getProperty(
						"com.solvolia.rc.log.LogImpl", DEFAULT_LOGGER_CLASS); //$NON-NLS-1$

				if (implClass != null) {
					try {
						// Failures go to System.err rather than through log(), because the logger
						// itself is what failed to load.
						instance = (Log) Class.forName(implClass).newInstance();
					} catch (IllegalArgumentException e) {
						System.err.println(clazz
								+ EMPTY_STRING
								+ "Error while creating instance of " //$NON-NLS-1$
								+ "Logger." + EMPTY_STRING + e); //$NON-NLS-1$
					} catch (SecurityException e) {
						System.err.println(clazz
								+ EMPTY_STRING
								+ "Error while creating instance of " //$NON-NLS-1$
								+ "Logger." + EMPTY_STRING + e); //$NON-NLS-1$
					} catch (ClassNotFoundException e) {
						System.err.println(clazz
								+ EMPTY_STRING
								+ "Error while creating instance of " //$NON-NLS-1$
								+ "Logger." + EMPTY_STRING + e); //$NON-NLS-1$
					} catch (InstantiationException e) {
						System.err.println(clazz
								+ EMPTY_STRING
								+ "Error while creating instance of " //$NON-NLS-1$
								+ "Logger." + EMPTY_STRING + e); //$NON-NLS-1$
					} catch (IllegalAccessException e) {
						System.err.println(clazz
								+ EMPTY_STRING
								+ "Error while creating instance of " //$NON-NLS-1$
								+ "Logger." + EMPTY_STRING + e); //$NON-NLS-1$
					}
				}
				// Throws an Error. Since instance stays null, a later call tries again.
				if (instance == null) {
					throw new Error("Error while creating instance of " //$NON-NLS-1$
							+ "Logger."); //$NON-NLS-1$
				}
			}
		}
		return instance;
	}
	
	/**
	 * Replaces the whole mask instead of adding bits, so setlogLovel(4) after setlogLovel(7) turns
	 * debug and warn off. No range check: -1 has every bit set and enables all levels.
	 */
	public static void setlogLovel(int logLevel){
		log_level =  logLevel;
	}

	/** 
	 * Checks to see whether logging is set on warn level.
	 * @return true if the warn bit is set.
	 */
	public static boolean isWarnEnabled() {
		// log_level starts at 0, so every check is false until setlogLovel is called.
		if ((log_level & WARN) == WARN) { // A bitwise and tells if 
			return true;				  // the requested logging is activated or not
		}
		return false;
	}
	
	/** 
	 * Checks to see whether logging is set on debug level.
	 * @return true if the debug bit is set.
	 */
	public static boolean isDebugEnabled() {
		if ((log_level & DEBUG) == DEBUG) { // A bitwise and tells if 
			return true;				  // the requested logging is activated or not
		}
		return false;
	}
	
	/** 
	 * Checks to see whether logging is set on error level.
	 * @return true if the error bit is set.
	 */
	public static boolean isErrorEnabled() {
		if ((log_level & ERROR) == ERROR) { // A bitwise and tells if 
			return true;				  // the requested logging is activated or not
		}
		return false;
	}

	/**
	 * Logs a message at a given log level. Log output is disabled, so this call does nothing.
	 * @param level - The level of the log
	 * @param callingClass - The class on which the message is issued
	 * @param method - The method in which the message is issued
	 * @param message - Passing the message of the log
	 * @param throwable - Passing the exception thrown in case of error
	 */
	public static void log(final int level, final Object callingClass, final String method, final String message, final Throwable throwable) {
	}
	
	/** Logs a message at a given log level.
	 * @param level - The level of the log
	 * @param callingClass - The class on which the message is issued
	 * @param method - The method in which the message is issued
	 * @param message - Passing the message of the log
	 */
	public static void log(final int level, final Object callingClass, final String method, final String message) {
		// Every overload ends up in the five-argument log, passing null for the parts it lacks.
		log(level, callingClass, method, message, null/*throwable*/);
	}
	
	/** Logs a message at a given log level.
	 * @param level - The level of the log
	 * @param callingClass - The class on which the message is issued
	 * @param message - The message that is passed
	 */
	public static void log(final int level, final Object callingClass, final String message) {
		log(level, callingClass, null/*method*/, message);
	}

	/** Logs a message and an exception at a given log level.
	 * @param level - The level of the log
	 * @param callingClass - The class on which the message is issued
	 * @param message - The message that is passed
	 * @param throwable - The exception to log
	 */
	public static void log(final int level, final Object callingClass, final String message, final Throwable throwable) {
		log(level, callingClass, null/*method*/, message, throwable);
	}

	/** Logs a simple message at a given log level.
	 * @param level - The level of the log
	 * @param message - The message to be logged
	 */
	public static void log(final int level, final String message) {
		// Both callingClass and method reach the full overload as null.
		log(level, null/*callingClass*/, message);
	}

	/** Logs a simple message at a given log level.
	 * @param level - The level of the log
	 * @param message - The message to be logged
	 * @param throwable - Passing the exception thrown in case of error
	 */
	public static void log(final int level, final String message, final Throwable throwable) {
		log(level, null/*callingClass*/, message, throwable);
	}

}
