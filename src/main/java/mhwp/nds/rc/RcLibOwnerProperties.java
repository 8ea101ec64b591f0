package mhwp.nds.rc;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * RcLib owner properties resolving cutie
 */
public class RcLibOwnerProperties {

	private static RcLibOwnerProperties instance;

	private String ownerFilesDirPath;
	private String ownerUuid;

	private RcLibOwnerProperties() {

	}

	/**
	 * @return RcLibOwnerProperties instance
	 */
	public static RcLibOwnerProperties getInstance() {
		// Creation happens under the class lock, so concurrent first calls get the same instance.
		synchronized (RcLibOwnerProperties.class) {
			if (instance == null) {
				instance = new RcLibOwnerProperties();
			}
			return instance;
		}
	}

	/**
	 * @return Abs. path to Owner files dir 
	 */
	public String getOwnerFilesDir() {
		return ownerFilesDirPath;
	}

	/**
	 * @return Current RCLAL owner instance UUID
	 */
	String getOwnerUuid() {
		return ownerUuid;
	}

	/**
	 * To be used only for android to init owner files dir
	 * 
	 * @param ownerFilesDir is APP files dir 
	 */
	void setFilesDir(String ownerFilesDir) {
		this.ownerFilesDirPath = ownerFilesDir;
	}

	/**
	 * Resolve owner properties from RCLAL context
	 * 
	 * @param ownerContext is application context or any other RCLAL context
	 */
	void setOwner(Object ownerContext) {
		// A null context clears both properties.
		if (null == ownerContext) {
			ownerUuid = null;
			ownerFilesDirPath = null;
		} else {
			if (isAndroCtx(ownerContext)) {
				ownerUuid = resolveAndroidUUID(ownerContext);
				ownerFilesDirPath = getFilesDir(ownerContext);
			} else {
				// A non-Android context never has a files dir.
				ownerFilesDirPath = null;
				ownerUuid = null;
			}

			// Fallback from android id null to context toString()
			if (null == ownerUuid) {
				ownerUuid = ownerContext.toString();
			}
		}
	}

	private final String getFilesDir(Object androCtx) {
		String result = null;
		try {
			// Context.getFilesDir() is called by reflection, so this class needs no Android
			// classes to compile; any failure returns null.
			Method m = androCtx.getClass().getMethod("getFilesDir"); //$NON-NLS-1$
			File file = (File) m.invoke(androCtx);
			result = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private final boolean isAndroCtx(Object androCtx) {
		boolean result = false;
		// Walks the superclass chain by name, so any subclass of android.content.Context, such as
		// Application or Activity, matches.
		Class cls = androCtx.getClass();
		while (null != cls && !result) {
			result = cls.getName().equals("android.content.Context"); //$NON-NLS-1$
			cls = cls.getSuperclass();
		}
		return result;
	}

	private final String resolveAndroidUUID(Object androCtx) {
		String result = null;
		Class cls = androCtx.getClass();
		try {
			// Reflective form of Settings.Secure.getString(ctx.getContentResolver(),
			// Settings.Secure.ANDROID_ID); any failure yields null.
			Class crClass = Class.forName("android.content.ContentResolver"); //$NON-NLS-1$
			Method m = cls.getMethod("getContentResolver"); //$NON-NLS-1$
			Object crInstance = m.invoke(androCtx);
			Class scCls = Class.forName("android.provider.Settings$Secure"); //$NON-NLS-1$
			m = scCls
					.getMethod(
							"getString", new Class[] { crClass, String.class }); //$NON-NLS-1$
			Field f = scCls.getField("ANDROID_ID"); //$NON-NLS-1$
			// ANDROID_ID is static, hence get(null).
			String ANDROID_ID = (String) f.get(null);
			result = (String) m.invoke(null, new Object[] { crInstance,
					ANDROID_ID });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
