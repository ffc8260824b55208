package com.inet.lib.list;

/**
 * A ArrayBuffer for communication. It uses a cycle buffer. This means the
 * container has one Object less than it could have. Adding data to a full
 * cyclebuffer drops the oldest row. Be sure that you allocate a no small size
 * for each row.
 */
public class ObjectArrayBuffer {

    /** Filled entries. */
    private final Object[][] data;

    /** Size of the cycle buffer. */
    private final int SIZE;

    /** first row in this buffer. */
    private int firstRow;
    /** last row in this buffer. */
    private int lastRow = -1;

    /**
     * Constructs a Buffer for Objects.
     * 
     * @param size
     *            initial capacity.
     */
    public ObjectArrayBuffer(int size) {
        SIZE = size;
        data = new Object[size][];
    }

    /**
     * Returns <code>true</code> if this vector has no components, false if it
     * has at least one component.
     * 
     * @return <code>true</code> if this vector has no components, false if it
     *         has at least one component.
     */
    public final boolean isEmpty() {
        // lastRow starts at -1 and firstRow at 0, so a new buffer is not empty here; after the
        // first add both are 0.
        return firstRow == lastRow;
    }

    /**
     * Tansfer the list into a string.
     * 
     * @return string
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('(');
        for (int i = firstRow; i < lastRow; i++) {
            if (i > firstRow) {
                sb.append(',').append(' ');
            }
            sb.append(data[getIndex(i)]);
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Returns the object at the specified index.
     * 
     * @param idx
     *            index
     * @return object
     */
    public final Object[] elementAt(int idx) {
        // Row numbers only ever grow; the valid window is firstRow..lastRow inclusive, not
        // 0..SIZE.
        if (idx >= firstRow && idx <= lastRow) {
            return data[getIndex(idx)];
        }
        throw new ArrayIndexOutOfBoundsException(idx);
    }

    /**
     * Maps a row number to its position in the cycle buffer.
     * 
     * @param number
     *            row number
     * @return index in the buffer
     */
    private final int getIndex(int number) {
        // The same as number % SIZE for non-negative numbers; for example with SIZE 10, row 23
        // goes to slot 3.
        return number - (number / SIZE * SIZE);
    }

    /**
     * Adds the specified object as an element. The cycle buffer could remove
     * the first element. So be sure that you allocate a no small size for each
     * row.
     * 
     * @param row
     *            row to add to the buffer.
     */
    public void addElement(Object[] row) {
        // add object to list
        data[getIndex(++lastRow)] = row;
        // Once the write wraps onto firstRow's slot, the oldest row is dropped; the lastRow != 0
        // check spares the very first add.
        if (getIndex(firstRow) == getIndex(lastRow) && lastRow != 0) {
            firstRow++;
        }
    }

    /**
     * Gets the first row in this buffer.
     * 
     * @return rowNumber
     */
    public final int getFirstRow() {
        return firstRow;
    }

    /**
     * Gets the last row in this buffer
     * 
     * @return rowNumber
     */
    public final int getLastRow() {
        return lastRow;
    }

    /**
     * Number elements in this buffer
     * 
     * @return rowNumber
     */
    public final int size() {
        // Gives one less than the number of rows between firstRow and lastRow inclusive, and is at
        // most SIZE - 1.
        return lastRow - firstRow;
    }

    /**
     * Get the maximum buffer size.
     * 
     * @return rowNumber
     */
    public final int getMaximumSize() {
        return SIZE;
    }
}
