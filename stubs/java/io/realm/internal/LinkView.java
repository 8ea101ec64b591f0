// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.internal.LinkView, here the list of linked rows kept in a row's cell.
package io.realm.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows a list field links to, in order; rows deleted since drop out of it.
 */
public final class LinkView {

    private final Table table;
    private final Table targetTable;
    private final List<Row> targets = new ArrayList<Row>();

    LinkView(Table table, Table targetTable) {
        this.table = table;
        this.targetTable = targetTable;
    }

    private List<Row> targets() {
        for (Iterator<Row> it = targets.iterator(); it.hasNext(); ) {
            if (!it.next().isAttached()) {
                it.remove();
            }
        }
        return targets;
    }

    public void clear() {
        table.checkImmutable();
        targets.clear();
    }

    public void add(long rowIndex) {
        table.checkImmutable();
        targets.add(targetTable.getUncheckedRow(rowIndex));
    }

    public long size() {
        return targets().size();
    }

    public long getTargetRowIndex(long pos) {
        return targets().get((int) pos).getIndex();
    }
}
