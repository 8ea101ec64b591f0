package mhwp.nds.rc.job;

/**
 * Told, on the job thread, how a requested job ended.
 */
public interface RCJobRequestor {

	void notifySuccess(Object result);

	/**
	 * @param errorCode an RCReturnCode value
	 */
	void notifyFailure(int errorCode);
}
