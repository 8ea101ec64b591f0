/*
 * Holds the process-wide store of registered set-top boxes, created lazily on the first getInsance
 * call from the class named by a system property, with the binary file store as default;
 * subclasses list, add and remove boxes.
 */
package mhwp.nds.rc.cache;

import com.solvolia.rc.RCStb;
import com.solvolia.rc.log.Logger;

public abstract class RegisteredSTBCache {

	private static final String DEFAULT_IMPL = "mhwp.nds.rc.cache.bin.BinRegisteredSTBs";
	private static RegisteredSTBCache instance = null;
	
	protected RegisteredSTBCache() {}

	public static RegisteredSTBCache getInsance() {
		synchronized (RegisteredSTBCache.class) {
			if (instance == null) {
				String class_ = System.getProperty("mhwp.nds.rc.cache.RegisteredSTBs.cl", DEFAULT_IMPL);
				try {
					instance = (RegisteredSTBCache) Class.forName(class_).newInstance();
				} catch (IllegalAccessException e) {
					Logger.log(4, "", e);
				} catch (InstantiationException e) {
					Logger.log(4, "", e);
				} catch (ClassNotFoundException e) {
					Logger.log(4, "", e);
				}
			}
		}
		// Returns null when loading or instantiating failed, since those errors are only logged; a
		// later call then tries again.
		return instance;
	}

	
	public abstract RCStb[] getRegisteredStbs();

	public abstract void addStb(RCStb stb);

	public abstract boolean removeStb(RCStb stb);

	public abstract void removeAll();

	public abstract void addAll(RCStb[] discoveredStbs);

}
