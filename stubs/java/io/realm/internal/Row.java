// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.internal.Row, here one row of an in-memory Table.
package io.realm.internal;

/**
 * Reads and writes the cells of one row; it stays attached while its table still holds it.
 */
public class Row {

    private final Table table;
    private final long index;
    private final Object[] cells;

    Row(Table table, long index, Object[] cells) {
        this.table = table;
        this.index = index;
        this.cells = cells;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public boolean isAttached() {
        return index < table.rows.size() && table.rows.get((int) index) == cells;
    }

    private Object[] cells() {
        if (!isAttached()) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        return cells;
    }

    public boolean getBoolean(long columnIndex) {
        Object value = cells()[(int) columnIndex];
        return value != null && (Boolean) value;
    }

    public long getLong(long columnIndex) {
        Object value = cells()[(int) columnIndex];
        return value != null ? (Long) value : 0;
    }

    public String getString(long columnIndex) {
        return (String) cells()[(int) columnIndex];
    }

    public void setBoolean(long columnIndex, boolean value) {
        table.setBoolean(columnIndex, index, value);
    }

    public void setLong(long columnIndex, long value) {
        table.setLong(columnIndex, index, value);
    }

    public void setString(long columnIndex, String value) {
        table.setString(columnIndex, index, value);
    }

    public void setNull(long columnIndex) {
        table.setNull(columnIndex, index);
    }

    /** True when the link is unset or its target row is gone. */
    public boolean isNullLink(long columnIndex) {
        Row target = (Row) cells()[(int) columnIndex];
        return target == null || !target.isAttached();
    }

    public long getLink(long columnIndex) {
        return ((Row) cells()[(int) columnIndex]).getIndex();
    }

    public void setLink(long columnIndex, long value) {
        table.checkImmutable();
        cells()[(int) columnIndex] = table.getLinkTarget(columnIndex).getUncheckedRow(value);
    }

    public void nullifyLink(long columnIndex) {
        table.checkImmutable();
        cells()[(int) columnIndex] = null;
    }

    public LinkView getLinkList(long columnIndex) {
        return (LinkView) cells()[(int) columnIndex];
    }
}
