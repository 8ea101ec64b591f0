/*
 * Callback that receives the link of a selected item.
 */
package unnamed;

public interface ItemClickListener {

    void onItemSelected(AppLink link);

}
