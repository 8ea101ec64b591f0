/*
 * Pairs a package-private label with a publicly readable value string.
 */
package unnamed;

public final class DataHolder {

	String label;
	public String value;
	
	DataHolder() {
		
	}
}
