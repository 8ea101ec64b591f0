/*
 * Picks the directories used for the cache and checks that storage is mounted and has enough free
 * space. It reaches Android's Environment and StatFs classes only through reflection, so the class
 * still loads without them. The static block resolves those reflective handles once, and any
 * lookup that fails leaves its field null. Each method then falls back: to user.home or
 * java.io.tmpdir for directories, to an assumed-unlimited block count for free space, and to
 * skipping the mount check. Root directories are cached per instance and cleared when the external
 * medium is found unmounted.
 */
package mhwp.nds.rc.android.cache;

import com.solvolia.rc.log.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import mhwp.nds.rc.RcLibOwnerProperties;
import mhwp.nds.rc.cache.CacheStorageHelper;

/**
 * Set system property android.CacheStorageHelper.uses.internal.memory true if
 * you want to use OWNER internal memory for caching.
 */
public class AndroCacheStorageHelper extends CacheStorageHelper {

	private static final boolean DEFAULT_ALLOW_TO_USE_INTERNAL_MEM = false;

	private static final float MIN_EXTERNAL_MEM_PERCENT = 0.1f;
	private static final float MIN_INTERNAL_MEM_PERCENT = 0.3f;
	private static final String ROOT_PATH = "rc/cache/"; //$NON-NLS-1$
	private static File USER_DIR;

	private static final Class[] NO_PARMS_CL = new Class[0];
	private static final Object[] NO_PARMS_OBJ = new Object[0];
	// available blocks, block count
	private static final int[] UNLIMITED_FS_SIZE_BLOCKS = { Integer.MAX_VALUE, Integer.MAX_VALUE };
	/**
	 * One shared static instance, so the throttling counters span every helper instance.
	 */
	private static final FreeSpaceWatchdog WDOG = new FreeSpaceWatchdog();

	private static Class SYS_ENV_CLASS;
	private static Method SYS_ENV_getExternalStorageDirectory;
	private static Method SYS_ENV_getExternalStorageState;
	private static String SYS_ENV_MEDIA_MOUNTED_VAL;

	private static Constructor FS_STATE_CLASS_CTOR;
	private static Method FS_AvailableBlocks;
	private static Method FS_getBlockCount;

	private File dataRoot, extRoot;
	private final boolean ALLOW_TO_USE_INTERNAL_MEM;

	static {
		try {
			SYS_ENV_CLASS = Class.forName("android.os.Environment"); //$NON-NLS-1$
			SYS_ENV_getExternalStorageDirectory = SYS_ENV_CLASS.getMethod("getExternalStorageDirectory", NO_PARMS_CL); //$NON-NLS-1$
			SYS_ENV_getExternalStorageState = SYS_ENV_CLASS.getMethod("getExternalStorageState", NO_PARMS_CL); //$NON-NLS-1$
			SYS_ENV_MEDIA_MOUNTED_VAL = (String) SYS_ENV_CLASS.getField("MEDIA_MOUNTED").get(null); //$NON-NLS-1$
		} catch (Exception e) {
			// Ignore
		}

		try {
			Class statefs = Class.forName("android.os.StatFs"); //$NON-NLS-1$
			FS_STATE_CLASS_CTOR = statefs.getConstructor(new Class[] { String.class });
			FS_AvailableBlocks = statefs.getMethod("getAvailableBlocks", NO_PARMS_CL); //$NON-NLS-1$
			FS_getBlockCount = statefs.getMethod("getBlockCount", NO_PARMS_CL); //$NON-NLS-1$
		} catch (Exception e) {
			// Ignore
		}
	}

	public AndroCacheStorageHelper() {
		super();
		String use = System.getProperty("android.CacheStorageHelper.uses.internal.memory"); //$NON-NLS-1$
		// Any value other than a case-insensitive "true" yields false. An absent property uses the
		// default.
		ALLOW_TO_USE_INTERNAL_MEM = use != null ? Boolean.parseBoolean(use) : DEFAULT_ALLOW_TO_USE_INTERNAL_MEM;
	}

	private static File getExternalStorageDirectory() {
		if (SYS_ENV_getExternalStorageDirectory != null) {
			try {
				File fs = (File) SYS_ENV_getExternalStorageDirectory.invoke(null, NO_PARMS_OBJ);
				return fs;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return getDefaultUserDir();
	}

	private static File getDataDirectory() {
		// The owner files dir comes from RcLibOwnerProperties. While it is unset, the external
		// storage directory is used instead.
		String ownerFilesDir = RcLibOwnerProperties.getInstance().getOwnerFilesDir();
		File fs = (ownerFilesDir == null) ? getExternalStorageDirectory() : new File(ownerFilesDir);
		if (fs == null) {
			fs = getDefaultUserDir();
		}
		return fs;
	}

	private static File getDefaultUserDir() {
		// Resolved once and kept in the static field. user.home is tried before java.io.tmpdir.
		if (USER_DIR == null) {
			String dir = System.getProperty("user.home"); //$NON-NLS-1$
			if (dir == null) {
				dir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			}
			if (dir == null) {
				throw new RuntimeException("user nor java temp dir are available on the sys!"); //$NON-NLS-1$
			}
			USER_DIR = new File(dir);
		}
		return USER_DIR;
	}

	// returns available blocks, block count
	private static int[] getFsBlocks(String root) {
		// Only the two method handles are tested. A missing constructor or any reflective error
		// ends in the catch and returns the unlimited pair.
		if (FS_AvailableBlocks != null && FS_getBlockCount != null) {
			try {
				Object fs = FS_STATE_CLASS_CTOR.newInstance(new Object[] { root });
				int fab = ((Integer) FS_AvailableBlocks.invoke(fs, NO_PARMS_OBJ)).intValue();
				int bc = ((Integer) FS_getBlockCount.invoke(fs, NO_PARMS_OBJ)).intValue();
				return new int[] { fab, bc };
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return UNLIMITED_FS_SIZE_BLOCKS;
	}

	@Override
	public void checkFreeSpace(boolean external) throws IOException {
		// After a passed check only every 50th call checks again
		boolean goodToCheck = external ? WDOG.externalChecked ? WDOG.externalCounter++ % 50 == 0 : true : WDOG.internalChecked ? WDOG.internalCounter++ % 50 == 0 : true;
		// A failed check clears the flag, so every call checks until one passes. After a pass the
		// counter starts at zero, so the next call checks too (counter 0), then calls 1 to 49 skip
		// and call 50 checks.
		if (goodToCheck) {
			// The mount check is skipped only when internal memory is allowed and internal space
			// is being checked.
			if (!(ALLOW_TO_USE_INTERNAL_MEM && external == false)) {
				checkMounted();
			}

			File root = ALLOW_TO_USE_INTERNAL_MEM && external == false ? getDataDirectory() : getExternalStorageDirectory();
			int[] fsBlocks = getFsBlocks(root.getPath());
			// The long cast makes the division floating point. For example, 50 free of 1000 blocks
			// gives 0.05, below the external minimum of 0.1. For internal memory, 250 of 1000
			// gives 0.25, below 0.3.
			float rate = (((float) fsBlocks[0]) / ((long) fsBlocks[1])); // free:all
			float min = ALLOW_TO_USE_INTERNAL_MEM && external == false ? MIN_INTERNAL_MEM_PERCENT : MIN_EXTERNAL_MEM_PERCENT;
			if (rate < min) {
				Logger.log(4, "Not enough mem space FREE = " + rate + " / 1");
				// The failure resets the watchdog flag, so the next call rechecks instead of being
				// throttled.
				WDOG.setChecked(external, false);
				throw new IOException("Not enough mem space"); //$NON-NLS-1$
			}
			WDOG.setChecked(external, true);
		}
	}

	@Override
	public void checkMounted() throws IOException {
		// Outside Android these handles are null and the method returns without error.
		if (SYS_ENV_MEDIA_MOUNTED_VAL != null && SYS_ENV_getExternalStorageState != null) {
			try {
				String mountState = (String) SYS_ENV_getExternalStorageState.invoke(null, NO_PARMS_OBJ);
				if (!SYS_ENV_MEDIA_MOUNTED_VAL.equals(mountState)) {
					// Clearing the cached roots makes the getters resolve them again after the
					// medium returns.
					dataRoot = null;
					extRoot = null;
					throw new IOException("No  external storage media mounted!"); //$NON-NLS-1$
				}
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see mhwp.nds.rc.cache.CacheStorageHelper#getExternalStorageRootDirectory()
	 */
	@Override
	public File getExternalStorageRootDirectory() throws IOException {
		// The mount check runs on every call, even when extRoot is already cached.
		checkMounted();
		if (extRoot == null) {
			extRoot = getRootFile(true);
		}
		return extRoot;
	}

	/*
	 * (non-Javadoc)
	 * @see mhwp.nds.rc.cache.CacheStorageHelper#getInternalStorageRootDirectory()
	 */
	@Override
	public File getInternalStorageRootDirectory() throws IOException {
		// With internal memory disallowed, the internal root is the same as the external root.
		if (!ALLOW_TO_USE_INTERNAL_MEM) {
			return getExternalStorageRootDirectory();
		}
		if (dataRoot == null) {
			dataRoot = getRootFile(false);
		}
		return dataRoot;
	}

	/**
	 * The flag matters only when internal memory is allowed. For example, with it disallowed and
	 * external false, the result is the external storage dir plus "rc/cache/".
	 */
	private File getRootFile(boolean external) throws IOException {
		File root = ALLOW_TO_USE_INTERNAL_MEM && external == false ? getDataDirectory() : getExternalStorageDirectory();
		return new File(root, ROOT_PATH);
	}

	/**
	 * Keeps separate pass flags and call counters for internal and external checks.
	 */
	static final class FreeSpaceWatchdog {
		boolean internalChecked, externalChecked;
		int internalCounter, externalCounter;

		private FreeSpaceWatchdog() {
			super();
		}

		final void setChecked(boolean external, boolean vl) {
			if (external) {
				externalChecked = vl;
			} else {
				internalChecked = vl;
			}
		}
	}
}
