/*
 * Wraps a list of strings in an object, and items starts out null.
 */
package unnamed;

import java.util.List;

public class StringList {

    public List<String> items;

}
