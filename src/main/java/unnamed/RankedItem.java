package unnamed;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Ranked search result containing many items.
 */
public final class RankedItem implements Comparable{
    /**
     * Item ID.
     */
    public int id;
    /**
     * Rank used for ordering.
     */
    public int rank;
    /**
     * Item title.
     */
    public String title;
    /**
     * Item description.
     */
    public String subtitle;

    /**
     * Icon URL address.
     */
    public String iconUrl;

    public int sortOrder;
    /**
     * Program items.
     */
    public List<ChannelModel.Program> options;

    /**
     * Compares this item with another by rank.
     *
     * @param o the object to be compared.
     * @return a negative integer, zero, or a positive integer
     */
    @Override
    public int compareTo(@NonNull Object o) {
        // Sorts ascending by rank only; title and sortOrder play no part. Comparing with anything
        // other than a RankedItem throws ClassCastException.
        RankedItem item = (RankedItem)o;
        return Double.compare(rank, item.rank);
    }
}
