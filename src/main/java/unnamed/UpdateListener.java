/*
 * Receives data pushed for a service id; implemented by the observable services.
 */
package unnamed;

interface UpdateListener {
	void onUpdate(String serviceId, String data);
}
