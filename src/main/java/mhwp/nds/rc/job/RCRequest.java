package mhwp.nds.rc.job;

import java.util.concurrent.Future;

/**
 * Handle on a job requested from RCRequestFactory.
 */
public class RCRequest {

	private final RCJob job;
	private final Future<?> future;

	RCRequest(RCJob job, Future<?> future) {
		this.job = job;
		this.future = future;
	}

	/**
	 * Asks the job to stop and drops it if it has not started yet.
	 *
	 * @param mayInterruptIfRunning whether the job thread is interrupted when the job runs
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		job.tryCancel();
		future.cancel(mayInterruptIfRunning);
	}
}
