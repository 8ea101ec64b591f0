/*
 * Chooses the storage helper at run time: each getHelper call reads a class name from a system
 * property, defaulting to the Android helper, and instantiates it reflectively; subclasses answer
 * the free-space, mount and storage-root queries.
 */
package mhwp.nds.rc.cache;

import com.solvolia.rc.log.Logger;

import java.io.File;
import java.io.IOException;

public abstract class CacheStorageHelper {
	private static CacheStorageHelper instance = null;
	protected CacheStorageHelper() {}
	public static CacheStorageHelper getHelper() {
		synchronized (CacheStorageHelper.class) {
			String class_ = System.getProperty(CacheStorageHelper.class.getName() + ".cl", "mhwp.nds.rc.android.cache.AndroCacheStorageHelper");
			try {
				// Failures are only logged; the field keeps any earlier helper, so the Error comes
				// only if none was ever built.
				instance = (CacheStorageHelper) Class.forName(class_).newInstance();
			} catch (Exception e) {
				Logger.log(4, "", e);
			}
		}
		if (instance != null) {
			return instance;
		} else
			throw new Error("cannot instantiate cache helper.");
	}
	public abstract void checkFreeSpace(boolean log) throws IOException;
	public abstract void checkMounted() throws IOException;
	public abstract File getExternalStorageRootDirectory() throws IOException;
	public abstract File getInternalStorageRootDirectory() throws IOException;
}
