package mhwp.nds.rc.job;

import com.solvolia.rc.RCException;
import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs RC jobs one after the other on a single background thread and reports each outcome to its
 * requestor. After shutdownAllJobs the next request starts a new thread.
 */
public class RCRequestFactory {

	private static RCRequestFactory instance;

	private ExecutorService executor;

	private RCRequestFactory() {
	}

	public static RCRequestFactory getInstance() {
		synchronized (RCRequestFactory.class) {
			if (instance == null) {
				instance = new RCRequestFactory();
			}
			return instance;
		}
	}

	public synchronized RCRequest requestJob(final RCJob job, final RCJobRequestor requestor) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "RCJob");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return new RCRequest(job, executor.submit(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					result = job.getJobResult();
				} catch (RCException e) {
					if (Logger.isDebugEnabled()) {
						Logger.log(1, RCRequestFactory.class, "requestJob", "job failed", e);
					}
					requestor.notifyFailure(RCReturnCode.RCReturnCodeFailed.getReturnCode());
					return;
				} catch (RuntimeException e) {
					e.printStackTrace();
					requestor.notifyFailure(RCReturnCode.RCReturnCodeFailed.getReturnCode());
					return;
				}
				requestor.notifySuccess(result);
			}
		}));
	}

	/**
	 * Cancels the queued jobs and interrupts the running one.
	 */
	public synchronized void shutdownAllJobs() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
