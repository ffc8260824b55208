package com.inet.lib.list;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/**
 * A list with optimaize for int data type.
 */
public final class IntList implements Externalizable, Cloneable {

    private static final long serialVersionUID = -5936565573903823106L;

    /** Data container. */
    private int[] data;
    /** Filled entries */
    private int count;
    /** Object with equals */
    private final Object ID = new Object();

    /** Capacity increase. */
    private int capacityIncrement;

    /**
     * Constructs an IntList with a default size and a default capacity
     * increment.
     */
    public IntList() {
        this(10);
    }

    /**
     * Constructs an IntList based values from with a defaults capacity
     * increment.
     * 
     * @param values values used to fill this list.
     */
    public IntList(Vector values) {
        this(values.size());
        for (int i = 0; i < values.size();i++) {
            // Every element must be an Integer; null throws NullPointerException and other types
            // throw ClassCastException.
            data[i] = ((Integer)values.elementAt(i)).intValue();
        }
        count = values.size();
    }

    /**
     * Constructs a IntList based values from with a defaults capacity
     * increment.
     * 
     * @param values
     *            values used to fill this list
     */
    public IntList(IntList values) {
        this(values.size());
        System.arraycopy(values.data, 0, data, 0, values.count);
        count = values.count;
    }

    /**
     * Constructs an IntList with a capacity and a default capacity increment.
     * 
     * @param capacity
     *            initial capacity.
     */
    public IntList(int capacity) {
        this(capacity, 0);
    }

    /**
     * Constructs an IntList with a capacity and a specified capacity
     * increment.
     * 
     * @param capacity
     *            initial capacity.
     * @param increment
     *            automatic capacity increment. If the increment is non-positive
     *            the capacity will be doubled each time more room is needed.
     *            Otherwise the capacity will be increased by the specified
     *            capacity increment value
     */
    public IntList(int capacity, int increment) {
        data = new int[capacity];
        capacityIncrement = increment;
    }

    /**
     * Returns the object at the specified index.
     * 
     * @param idx
     *            index
     * @return object
     */
    public final int elementAt(int idx) {
        if (idx < count) {
            return data[idx];
        }
        throw new ArrayIndexOutOfBoundsException(idx);
    }

    /**
     * Sets the capacity of this list. If the capacity is smaller than the
     * current size, the entries beyond the capacity are dropped.
     */
    public final void setCapacity(int capacity) {
        if (capacity < count) {
            count = capacity;
        }
        // reallocate only if the capacity changes
        if (capacity != data.length) {
            int[] tmp;
            tmp = new int[capacity];
            System.arraycopy(data, 0, tmp, 0, count);
            data = tmp;
        }
    }

    /**
     * Calc and set increased capacity for a needed minimum capacity.
     * 
     * @param minCap
     *            minimumCaacpity
     */
    private final void setCapacityMin(int minCap) {
        int newCap = ObjectList.computeMinCapacity(minCap, data.length, capacityIncrement);

        // reallocate only if the capacity changes
        if (newCap != data.length) {
            setCapacity(newCap);
        }
    }

    /**
     * Adds the specified object as the component at the end of this ArrayList.
     * The size is increased by one when this method is finished.
     * 
     * @param anObject
     *            The object to add to the component list.
     */
    public final void addElement(int anObject) {
        // check if there is room
        if (count >= data.length) {
            setCapacityMin(count + 1);
        }
        // add object to list
        data[count] = anObject;
        ++count;
    }

    /**
     * Inserts the specified object as a component at a specified position in
     * this ArrayList. The size of this ArrayList is increased by one. No
     * component can be inserted with an index larger than the size of this list
     * or less than zero. If the index is equal to the size of this list then
     * the object is simply added to the end of this list.
     * 
     * @param anObject
     *            component to be inserted into this array of components.
     * @param index
     *            new position of this component.
     */
    public final void insertElementAt(int anObject, int index) {

        if (index > count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }

        // check if there is room
        setCapacityMin(count + 1);
        // shift the end of the list up 1
        System.arraycopy(data, index, data, index + 1, count - index);

        // add object to list
        data[index] = anObject;
        ++count;
    }

    /**
     * Removes the element at the given index.
     * 
     * @param index
     *            index which will be removed
     * @return the removed element
     */
    public final int removeElementAt(int index) {

        // Like the array variant, the index is checked only against capacity, not count.
        int obj = data[index];

        // if we aren't removing from the end of the list then move the back
        // portion of the list up one.
        if (index < (count - 1)) {
            System.arraycopy(data, index + 1, data, index, count - index - 1);
        }
        // clear unused space
        data[--count] = 0;

        return obj;
    }

    /**
     * Returns the number of components in this list.
     * 
     * @return the number of components in this list.
     */
    public final int size() {

        return count;
    }

    /**
     * Sets the size of this list.
     * 
     * @param newSize
     *            the new size of this list.
     */
    public final void setSize(int newSize) {

        // if the new size is smaller then set excessive entries to 0
        for (int i = newSize; i < count;) {
            // Zeroing matters because growing via setSize exposes these slots as value 0.
            data[i++] = 0;
        }
        // make sure there is room for the new size
        setCapacityMin(newSize);
        // set the new size
        count = newSize;
    }

    /**
     * Removes all components from this list.
     */
    public final void clear() {
        setSize(0);
    }

    /**
     * Saves the out to an external stream.
     * 
     * @param out
     *            the external stream where to write.
     * @exception IOException
     *                On writing the file.
     */
    public final void writeExternal(ObjectOutput out) throws IOException {

        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeInt(data[i]);
        }
    }

    /**
     * Restore the data from an external stream.
     * 
     * @param in
     *            the external stream where to read the out from.
     * @exception IOException
     *                If an error occurs while reading.
     */
    public final void readExternal(ObjectInput in) throws IOException {

        count = in.readInt();

        // if there is not enough room in the array make new array
        if (data.length < count) {
            // Reallocated only when too small; an existing larger array keeps its stale tail
            // beyond count.
            data = new int[count];
        }

        for (int i = 0; i < count; i++) {
            data[i] = in.readInt();
        }
    }

    /**
     * Searches for the first occurence of the given argument.
     * 
     * @param find
     *            value which index will be searched.
     * @return the position
     */
    public final int indexOf(int find) {
        // This version scans only the filled entries, so zeroed tail slots cannot match a search
        // for 0.
        for (int i = 0; i < count; i++) {
            if (find == data[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first occurrence of the argument from this list. If the
     * object is found in this list, each component in the list with an index
     * greater or equal to the object's index is shifted downward to have an
     * index one smaller than the value it had previously.
     * 
     * @param obj
     *            The value to be removed
     */
    public final void removeElement(int obj) {
        int index = indexOf(obj);
        if (index < 0) {
            return;
        }
        removeElementAt(index);
    }

    /**
     * Creates and returns a vector with the objects in this list.
     * 
     * @return a vector
     */
    public final Vector toVector() {
        Vector vector = new Vector(count);
        for (int i = 0; i < count; i++) {
            // Vector holds objects, so each value is boxed.
            vector.addElement(new Integer(data[i]));
        }
        return vector;
    }

    /**
     * Tests if the specified object is a component in this ArrayList.
     * 
     * @param elem
     *            an object.
     * @return true if and only if the specified object is the same as a
     *         component in this Vector, false otherwise.
     */
    public final boolean contains(int elem) {
        return (indexOf(elem) >= 0);
    }

    /**
     * Creates and returns a array with the objects in this list.
     * 
     * @return an array
     */
    public final int[] toArray() {
        return toArray(new int[count]);
    }

    /**
     * Put the Objects into the given array
     * 
     * @param destination
     *            the array which receive the data
     * @return array
     */
    public final int[] toArray(int[] destination) {
        // if the array does not have the exact size make new array
        if ((destination == null) || (destination.length != count)) {
            destination = new int[count];
        }

        // copy the data
        System.arraycopy(data, 0, destination, 0, count);
        return destination;
    }

    /**
     * Copies the components of this list into the specified array. The array
     * must have exactly the size of this list, else a RuntimeException is
     * thrown.
     * 
     * @param anArray
     *            the array into which the components get copied
     */
    public final void copyInto(Integer[] anArray) {
        if ((anArray != null) && (anArray.length == count)) {
            // boxing copy, System.arraycopy can't copy int[] into Integer[]
            for (int i = 0; i < count; i++) {
                // Each value is autoboxed into an Integer.
                anArray[i] = data[i];
            }
            return;
        }
        throw new RuntimeException();
    }

    /**
     * Adds the specified elements in values to this list.
     * 
     * @param values
     *            input
     */
    public final void addAll(IntList values) {
        setCapacityMin(count + values.count);
        System.arraycopy(values.data, 0, data, count, values.count);
        count += values.count;
    }

    /**
     * Sets the component at the specified index of this ArrayList to be the
     * specified object. The previous component at that position is discarded.
     * <P>
     * The index must be a value greater than or equal to 0 and less than the
     * current size of the component list.
     * 
     * @param obj
     *            what the component is to be set to
     * @param index
     *            the specified index
     */
    public final void setElementAt(int obj, int index) {
        if (index < count) {
            data[index] = obj;
        } else {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    /**
     * Returns last element added.
     * 
     * @return the last element added.
     */
    public final int lastElement() {
        // Throws ArrayIndexOutOfBoundsException when the list is empty.
        return data[count - 1];
    }

    /**
     * Returns a clone of this object.
     * 
     * @see java.lang.Object#clone()
     */
    public final Object clone() {

        IntList clone = null;
        try {
            clone = (IntList)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException();
        }
        // A full copy of the int array, so the clone is fully independent; ID is still shared.
        clone.data = data.clone();
        return clone;
    }

    /**
     * Returns <code>true</code> if this vector has no components, false if it
     * has at least one component.
     * 
     * @return <code>true</code> if this vector has no components, false if it
     *         has at least one component.
     */
    public final boolean isEmpty() {
        return count == 0;
    }

    /**
     * Its a key object for this list. Use it for equals.
     * 
     * @return object
     */
    public final Object getID() {
        return ID;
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
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',').append(' ');
            }
            sb.append(data[i]);
        }
        sb.append(')');
        return sb.toString();
    }

    public final Object getObjectAt(int idx){
    	// Boxes the value, so each call returns a new Integer object.
    	return new Integer(elementAt(idx));
    }
}
