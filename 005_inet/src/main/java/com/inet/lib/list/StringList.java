package com.inet.lib.list;

import java.io.BufferedReader;
import java.io.Externalizable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * A Vector specified for Strings. Has less functions than a Vector but needs
 * less memory and is possibly faster.
 */
public final class StringList implements Externalizable, Cloneable {

    private static final long serialVersionUID = 8534014732794122033L;

    /**
     * Each new instance, including a deserialized one, gets a fresh ID. clone() copies the field
     * reference, so a clone shares the ID of its original.
     */
    private final Object ID = new Object();

    private String[] data;
    private int count;
    private int capacityIncrement;

    /**
     * Constructs a StringList with capacity 10 and capacityIncrement 0.
     */
    public StringList() {
        this(10);
    }

    /**
     * Constructs a StringList from initial data with capacityIncrement 0.
     * @param v a Vector with data
     */
    public StringList(Vector v) {
        this(v.size());
        v.copyInto(data);
        count = v.size();
    }

    /**
     * Constructs a StringList from initial data with capacityIncrement 0.
     * @param s a String array with data
     */
    public StringList(String[] s) {
        this(s.length);
        // s must not be null; addAll throws a RuntimeException for a null array.
        addAll(s);
    }

    /**
     * Constructs a StringList from initial data with capacityIncrement 0.
     * @param o a StringList with data
     */
    public StringList(StringList o) {
        this(o.size());
        System.arraycopy(o.data, 0, this.data, 0, o.count);
        count = o.count;
    }

    /**
     * Constructs a StringList with the given capacity and capacityIncrement 0.
     * @param capacity the capacity
     */
    public StringList(int capacity) {
        this(capacity, 0);
    }

    /**
     * Constructs a StringList with capacity capacity and capacityIncrement capacityincrement.
     * If capacityIncrement is 0 the capacity is increased in steps of 2 times
     * @param capacity the capacity
     * @param capacityIncrement the capacityIncrement; if 0 the capacity is increased in steps of 2 times
     */
    public StringList(int capacity, int capacityIncrement) {
        data = new String[capacity];
        this.capacityIncrement = capacityIncrement;
    }

    /**
     * @param idx index
     * @return the object ad position idx
     */
    public final String elementAt(int idx) {
        if (idx < count) {
            return data[idx];
        } else {
            throw new ArrayIndexOutOfBoundsException(idx);
        }
    }

    /**
     * Sets the capacity.
     * Count does not change, if it is larger than capacity size is set to capacity.
     * @param capacity the capacity
     */
    public final void setCapacity(int capacity) {
        // count is reduced before the copy so that arraycopy never reads more elements than the
        // new array can hold.
        if (capacity < count) {
            this.count = capacity;
        }
        if (capacity != data.length) {
            String[] data = new String[capacity];
            System.arraycopy(this.data, 0, data, 0, count);
            this.data = data;
        }

    }

    /**
     * Sets the capacity to minimum for size.
     * @param minimum Capacity minimum
     */
    private final void setCapacityMin(int minimum) {
        // Growth and shrinking follow ObjectList.computeMinCapacity, so both list classes size
        // their arrays by the same rules.
        int capacity = ObjectList.computeMinCapacity(minimum, data.length, capacityIncrement);
        if (capacity != data.length) {
            setCapacity(capacity);
        }
    }

    /**
     * Adds the specified component to the end of this vector, increasing its size by one.
     * The capacity of this vector is increased if its size is greater than or equal to its
     * capacity.
     * @param o the component to be added
     */
    public final void addElement(String o) {
        if (count >= data.length) {
            setCapacityMin(count + 1);
        }
        data[count] = o;
        count++;
    }

    /**
     * Inserts the specified object as a component in this vector at the specified index.
     * Each component in this vector with an index greater or equal to the specified index
     * is shifted upward to have an index one greater than the value it had previously.
     * The index must be a value greater than or equal to 0 and less than or equal to the current
     * size of the vector.
     * @param o the component to insert
     * @param index where to insert the new component
     */
    public final void insertElementAt(String o, int index) {
        // Only the upper bound is checked here; a negative index makes System.arraycopy throw.
        if (index > count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // The capacity must be ensured before the shift, because the shift writes one slot past
        // count.
        setCapacityMin(count + 1);
        System.arraycopy(data, index, data, index + 1, (count - index));
        data[index] = o;
        count++;
    }

    /**
     * Deletes the component at the specified index. Each component in this vector with an index greater
     * or equal to the specified index is shifted downward to have an index one smaller than the value
     * it had previously. The size of this vector is decreased by 1.
     * @param idx the index of the object to remove
     * @return the object at idx
     */
    public final String removeElementAt(int idx) {
        String result = data[idx];
        if (idx < count - 1) {
            System.arraycopy(data, idx + 1, data, idx, count - idx - 1);
        }
        // The vacated last slot is nulled so the list holds no reference to the removed string.
        data[--count] = null;
        return result;
    }

    /**
     * @return the number of components in this vector.
     */
    public final int size() {
        return count;
    }

    /**
     * Sets the size of this vector. If the new size is greater than the current size, new null items
     * are added to the end of the vector. If the new size is less than the current size, all components
     * at index newSize and greater are discarded.
     * @param size the new size of this vector
     */
    public final void setSize(int size) {
        // Slots beyond the new size are nulled first to drop their references; the capacity may
        // then shrink.
        for (int i = size; i < count; i++) {
            data[i] = null;
        }
        setCapacityMin(size);
        count = size;
    }

    /**
     * Removes all of the elements from this StringList. The StringList will be empty after this call returns (unless it throws an exception).
     */
    public final void clear() {
        setSize(0);
    }

    @Override
    public final void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeObject(data[i]);
        }
    }

    @Override
    public final void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The existing array is reused if it is large enough; otherwise an array of exactly count
        // is allocated.
        count = in.readInt();
        if (data.length < count) {
            data = new String[count];
        }
        for (int i = 0; i < count; i++) {
            data[i] = (String) in.readObject();
        }
    }

    /**
     * Searches for the first occurence of the given argument.
     * @param o a String
     * @return the lowest index of an component t such that o.equals(t)
     */
    public final int indexOf(String o) {
        if (o == null) {
            return -1;
        }
        // Unlike ObjectList.indexOf, the search is bounded by count, so stale slots are never
        // compared.
        for (int i = 0; i < count; i++) {
            if (o.equals(data[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches for the first occurence of the given argument. search checks with equalsIgnoreCase
     * @param o a String
     * @return the lowest index of an component t such that o.equalsIgnoreCase(t)
     */
    public final int indexOfIgnoreCase(String o) {
        if (o == null) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            if (o.equalsIgnoreCase(data[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first occurrence of the argument from this vector. If the object is found in this vector,
     * each component in the vector with an index greater or equal to the object's index is shifted downward
     * to have an index one smaller than the value it had previously.
     * @param o the component to be removed
     */
    public final void removeElement(String o) {
        int index = indexOf(o);
        if (index < 0) {
            return;
        }
        removeElementAt(index);
    }

    /**
     * Return a Vector for data.
     * @return a Vector for data
     */
    public final Vector toVector() {
        Vector v = new Vector(count);
        for (int i = 0; i < count; i++) {
            v.addElement(data[i]);
        }
        return v;
    }

    /**
     * Tests if the specified object is a component of this vector.
     * @param o an object
     * @return true if and only if the specified object is the same as a component in this vector,
     *         as determined by the equals method; false otherwise.
     */
    public final boolean contains(String o) {
        return indexOf(o) >= 0;
    }

    /**
     * Tests if the specified object is a component of this vector. search checks with equalsIgnoreCase
     * @param o an object
     * @return true if and only if the specified object is the same as a component in this vector,
     *         as determined by the equalsIgnoreCase method; false otherwise.
     */
    public final boolean containsIgnoreCase(String o) {
        return indexOfIgnoreCase(o) >= 0;
    }

    /**
     * Test if this list contains any duplicates. Method check with equalsIgnoreCase
     * @return the duplicate or "" if no duplicates found
     */
    public final String containsDuplicates() {
        // The outer value is dereferenced, so a null element before the last position throws a
        // NullPointerException.
        for (int i = 0; i < count; i++) {
            String value = data[i];
            for (int j = i+1; j < count; j++) {
                if (value.equalsIgnoreCase(data[j])) return value;
            }
        }
        return "";
    }

    /**
     * Returns a new array containing all of the elements in this StringList.
     * @return an array containing all of the elements in this StringList.
     */
    public final String[] toArray() {
        return toArray(new String[count]);
    }

    /**
     * Returns an array containing all of the elements in this StringList.
     * If the length of the specified array equals the size of this StringList, it is returned therein. Otherwise,
     * a new String array with the size of this StringList is allocated.
     * @param o the array into which the elements of the StringList are to be stored, if it has the matching length;
     *            otherwise, a new array is allocated for this purpose.
     * @return an array containing the elements of the StringList.
     */
    public final String[] toArray(String[] o) {
        if (o == null || o.length != count) {
            o = new String[count];
        }
        System.arraycopy(this.data, 0, o, 0, count);
        return o;
    }

    /**
     * Copy all objects from internal array to the given array. The size of the array must be equal to the
     * size of this list.
     * @param o the destination array for the objects.
     */
    public final void copyInto(String[] o) {
        // Unlike ObjectList.copyInto, the length must equal count exactly; a longer array is
        // rejected too.
        if (o == null || o.length != count) {
            throw new RuntimeException();
        }
        System.arraycopy(this.data, 0, o, 0, count);
    }

    /**
     * Add all objects from an array at the end of the internal array.
     * @param o the source array for the objects.
     */
    public final void addAll(String[] o) {
        if (o == null) {
            throw new RuntimeException();
        }
        // The capacity is ensured for the combined size first, so that the copy into the tail of
        // data fits.
        setCapacityMin(count + o.length);
        System.arraycopy(o, 0, data, count, o.length);
        count += o.length;
    }

    /**
     * Add all objects from an StringList at the end of the internal array.
     * @param o the source StringList array for the objects.
     */
    public final void addAll(StringList o) {
        setCapacityMin(count + o.count);
        System.arraycopy(o.data, 0, data, count, o.count);
        count += o.count;
    }

    /**
     * Sets the component at the specified index of this vector to be the specified object. The previous component
     * at that position is discarded. The index must be a value greater than or equal to 0 and less than the current size of the vector.
     * @param o what the component is to be set to
     * @param index the specified index
     */
    public final void setElementAt(String o, int index) {
        if (index < count) {
            data[index] = o;
        } else {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    /**
     * Returns the last component of the vector.
     * @return the last component of the vector, i.e., the component at index size()-1.
     */
    public final String lastElement() {
        return data[count - 1];
    }

    /**
     * Returns a clone of this StringList. The clone's internal array is a copy of the internal array of this StringList.
     * Both StringLists can be modified in a way that the other is unmodified.
     */
    @Override
    public final Object clone() {
        StringList o = null;
        try {
            o = (StringList) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException();
        }
        // The clone gets its own array with the same capacity, so changing one list leaves the
        // other unchanged.
        o.data = new String[data.length];
        System.arraycopy(this.data, 0, o.data, 0, count);
        return o;
    }

    /**
     * Returns true if this StringList contains no components.
     */
    public final boolean isEmpty() {
        return count == 0;
    }

    /**
     * Returns the ID of this list. A clone shares the ID of its original.
     * @return the ID of this list
     */
    public final Object getID() {
        return ID;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('(');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',').append(' ');
            }
            sb.append(data[i]);
        }
        sb.append(')');
        return sb.toString();
    }

    // Compatibility methods to the ObjectList
    public final Object getObjectAt(int i) {
        return elementAt(i);
    }

    /**
     * Save this list to a file.
     * @param f the file to write to
     * @throws IOException
     */
    public final void save(File f) throws IOException {
        // Each element is written as one line; a null element is written as the text "null".
        // FileWriter uses the platform default charset.
        PrintWriter out = new PrintWriter(new FileWriter(f));
        for (int i = 0; i < count; i++) {
            out.println(data[i]);
        }
        out.close();
        if (out.checkError()) {
            throw new IOException("Error writing file: " + f);
        }
    }

    /**
     * Load lines from a given file. Add each line to this list.
     * @param f The file with the lines
     * @throws IOException
     */
    public final void load(File f) throws IOException {
        // The lines are appended to the existing elements; the list is not cleared first.
        BufferedReader in = new BufferedReader(new FileReader(f));
        String line = in.readLine();
        while (line != null) {
            addElement(new String(line));
            line = in.readLine();
        }
        in.close();
    }
    
    /**
     * Sort the elements. Sort is done with compareTo()
     * @see java.lang.String#compareTo(java.lang.String)
     */
    public final void sort() {
        // Only the first count slots are sorted, so the unused trailing slots are never passed to
        // the comparator.
        Arrays.sort(data, 0, count, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((String) o1).compareTo((String) o2);
            }
        });
    }

}
