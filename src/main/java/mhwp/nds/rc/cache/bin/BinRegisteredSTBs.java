/*
 * Keeps the registered set-top boxes in the file store: every call, synchronized on this object,
 * loads the saved array through StbCacheFiles, edits a copy and saves the whole array back.
 */
package mhwp.nds.rc.cache.bin;

import com.solvolia.rc.RCStb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mhwp.nds.rc.cache.RegisteredSTBCache;

import unnamed.StbCacheFiles;

public class BinRegisteredSTBs extends RegisteredSTBCache {


	public RCStb[] getRegisteredStbs() {
		synchronized (this) {
			return StbCacheFiles.loadStbs();
		}
	}

	public void addStb(RCStb stb) {
		synchronized (this) {
			RCStb[] stbs = getRegisteredStbs();
			List l = new ArrayList();
			for (int i = 0; i < stbs.length; i++) {
				// Any box equal to the new one is dropped, so the new one is stored once, at the
				// end.
				if (!stbs[i].equals(stb)) {
					l.add(stbs[i]);
				}
			}
			l.add(stb);
			StbCacheFiles.saveStbs((RCStb[]) l.toArray(new RCStb[l.size()]));
		}
	}

	public boolean removeStb(RCStb stb) {
		synchronized (this) {
			RCStb[] stbs = getRegisteredStbs();
			if (stbs.length == 0)
				return false;
			List l = new ArrayList();
			for (int i = 0; i < stbs.length; i++) {
				if (!stbs[i].equals(stb)) {
					l.add(stbs[i]);
				}
			}
			if (l.isEmpty()) {
				StbCacheFiles.saveStbs(StbCacheFiles.NO_STBS);
			} else {
				StbCacheFiles.saveStbs((RCStb[]) l.toArray(new RCStb[l.size()]));
			}
			// True whenever something was stored, even when no box matched.
			return true;
		}
	}

	public void removeAll() {
		synchronized (this) {
			StbCacheFiles.saveStbs(StbCacheFiles.NO_STBS);
		}
	}

	public void addAll(RCStb[] stbs) {
		synchronized (this) {
			if (stbs.length == 0)
				return;
			RCStb[] savedStbs = getRegisteredStbs();
			// Given boxes go in first, so the HashSet keeps them over equal saved ones; saved
			// order is lost.
			Set l = new HashSet();
			for (int i = 0; i < stbs.length; i++) {
				l.add(stbs[i]);
			}
			for (int i = 0; i < savedStbs.length; i++) {
				l.add(savedStbs[i]);
			}
			StbCacheFiles.saveStbs((RCStb[]) l.toArray(new RCStb[l.size()]));
		}
	}
}
