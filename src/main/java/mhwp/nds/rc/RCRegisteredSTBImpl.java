package mhwp.nds.rc;

import com.solvolia.rc.RCStb;

import java.util.Date;

/**
 * A set-top box known to the manager: found on the network or loaded from the registered STBs
 * file. inUse is the paired flag. Two boxes are the same box when their uuids are equal, so a box
 * read from the file matches the one found on the network.
 */
public class RCRegisteredSTBImpl implements RCStb {

	private final Date registrationDate;
	private final String stbName;
	private final String uuid;
	private boolean inUse;
	private boolean reachable;

	public RCRegisteredSTBImpl(Date registrationDate, String stbName, String uuid, boolean inUse) {
		this.registrationDate = registrationDate;
		this.stbName = stbName;
		this.uuid = uuid;
		this.inUse = inUse;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public String getStbName() {
		return stbName;
	}

	@Override
	public boolean isReachable() {
		return reachable;
	}

	@Override
	public boolean isAlreadyPaired() {
		return inUse;
	}

	@Override
	public Date getRegistrationDate() {
		return registrationDate;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public void setIsReachable(boolean reachable) {
		this.reachable = reachable;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RCStb && uuid != null && uuid.equals(((RCStb) obj).getUuid());
	}

	@Override
	public int hashCode() {
		return uuid != null ? uuid.hashCode() : 0;
	}

	@Override
	public String toString() {
		return stbName + " (" + uuid + ")";
	}
}
