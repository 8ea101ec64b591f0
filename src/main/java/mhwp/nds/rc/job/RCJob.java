package mhwp.nds.rc.job;

import com.solvolia.rc.RCException;

/**
 * Work run by RCRequestFactory on its job thread.
 */
public interface RCJob {

	/**
	 * Runs the job and returns its result, handed to RCJobRequestor.notifySuccess.
	 */
	Object getJobResult() throws RCException;

	/**
	 * Asks a queued or running job to stop as soon as it can.
	 */
	void tryCancel();
}
