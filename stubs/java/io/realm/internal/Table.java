// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.internal.Table, here the columns and rows of one class kept in memory.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are arrays of cells, one per column: Boolean, Long, String, the linked Row (OBJECT) or a
 * LinkView (LIST). A deleted row leaves its slot empty, so the indices of the others never change;
 * clear() starts a new list, so no earlier Row stays attached.
 */
public class Table {

    public static final long NO_PRIMARY_KEY = -2;

    private static final Map<Long, Table> tablesByPtr = new HashMap<Long, Table>();
    private static long lastPtr;

    private static final class Column {
        final String name;
        final RealmFieldType type;
        final boolean nullable;
        final Table linkTarget;

        Column(String name, RealmFieldType type, boolean nullable, Table linkTarget) {
            this.name = name;
            this.type = type;
            this.nullable = nullable;
            this.linkTarget = linkTarget;
        }
    }

    private final SharedRealm sharedRealm;
    private final String name;
    private final long nativePtr;
    private final List<Column> columns = new ArrayList<Column>();
    List<Object[]> rows = new ArrayList<Object[]>();

    Table(SharedRealm sharedRealm, String name) {
        this.sharedRealm = sharedRealm;
        this.name = name;
        synchronized (tablesByPtr) {
            this.nativePtr = ++lastPtr;
            tablesByPtr.put(nativePtr, this);
        }
    }

    public String getName() {
        return name;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        columns.add(new Column(name, type, isNullable, null));
        return columns.size() - 1;
    }

    public long addColumnLink(RealmFieldType type, String name, Table table) {
        columns.add(new Column(name, type, true, table));
        return columns.size() - 1;
    }

    public long getColumnCount() {
        return columns.size();
    }

    public String getColumnName(long columnIndex) {
        return columns.get((int) columnIndex).name;
    }

    /** The index of the column of that name, or -1. */
    public long getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columns.get((int) columnIndex).type;
    }

    public boolean isColumnNullable(long columnIndex) {
        return columns.get((int) columnIndex).nullable;
    }

    public Table getLinkTarget(long columnIndex) {
        return columns.get((int) columnIndex).linkTarget;
    }

    /** One table per class name in a store, so the same schema means the same table. */
    public boolean hasSameSchema(Table table) {
        return this == table;
    }

    /** The stored classes have no primary key. */
    public boolean hasPrimaryKey() {
        return false;
    }

    public long getPrimaryKey() {
        return NO_PRIMARY_KEY;
    }

    /** Writes are taken only inside a write transaction of the realm. */
    public void checkImmutable() {
        if (!sharedRealm.isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public long addEmptyRow() {
        checkImmutable();
        Object[] cells = new Object[columns.size()];
        for (int i = 0; i < cells.length; i++) {
            Column column = columns.get(i);
            if (column.type == RealmFieldType.LIST) {
                cells[i] = new LinkView(this, column.linkTarget);
            } else if (column.type == RealmFieldType.BOOLEAN && !column.nullable) {
                cells[i] = Boolean.FALSE;
            } else if (column.type == RealmFieldType.INTEGER && !column.nullable) {
                cells[i] = 0L;
            }
        }
        rows.add(cells);
        return rows.size() - 1;
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index, cells(index));
    }

    /** The number of row slots, deleted ones included. */
    public long size() {
        return rows.size();
    }

    public boolean isValidRow(long index) {
        return index >= 0 && index < rows.size() && rows.get((int) index) != null;
    }

    public void remove(long rowIndex) {
        checkImmutable();
        cells(rowIndex);
        rows.set((int) rowIndex, null);
    }

    public void clear() {
        checkImmutable();
        rows = new ArrayList<Object[]>();
    }

    Object[] cells(long rowIndex) {
        if (!isValidRow(rowIndex)) {
            throw new IllegalStateException("Row " + rowIndex + " of " + name + " was deleted or never existed.");
        }
        return rows.get((int) rowIndex);
    }

    public void setBoolean(long columnIndex, long rowIndex, boolean value) {
        checkImmutable();
        cells(rowIndex)[(int) columnIndex] = value;
    }

    public void setLong(long columnIndex, long rowIndex, long value) {
        checkImmutable();
        cells(rowIndex)[(int) columnIndex] = value;
    }

    public void setString(long columnIndex, long rowIndex, String value) {
        checkImmutable();
        cells(rowIndex)[(int) columnIndex] = value;
    }

    public void setNull(long columnIndex, long rowIndex) {
        checkImmutable();
        if (!isColumnNullable(columnIndex)) {
            throw new IllegalArgumentException("Field '" + getColumnName(columnIndex) + "' is required.");
        }
        cells(rowIndex)[(int) columnIndex] = null;
    }

    /** Links row rowIndex of the table at nativeTablePtr to row targetRowIndex of the column's target table. */
    public static void nativeSetLink(long nativeTablePtr, long columnIndex, long rowIndex, long targetRowIndex, boolean isDefault) {
        Table table;
        synchronized (tablesByPtr) {
            table = tablesByPtr.get(nativeTablePtr);
        }
        table.cells(rowIndex)[(int) columnIndex] = table.getLinkTarget(columnIndex).getUncheckedRow(targetRowIndex);
    }
}
