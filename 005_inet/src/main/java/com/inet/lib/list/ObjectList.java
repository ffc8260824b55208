package com.inet.lib.list;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

@Deprecated
public final class ObjectList implements Externalizable, Cloneable {

    private static final long serialVersionUID = 2840624267663061091L;

    /**
     * Each new instance, including a deserialized one, gets a fresh ID. clone() copies the field
     * reference, so a clone shares the ID of its original.
     */
    private final Object ID = new Object();

    private Object[] data;
    private int count;
    private int capacityIncrement;

    /**
     * Constructs a ObjectList with capacity 10 and capacityIncrement 0.
     */
    public ObjectList() {
        // The Externalizable contract needs this public no-arg constructor, because
        // deserialization creates the instance through it and then calls readExternal.
        this(10);
    }

    /**
     * Constructs a ObjectList from initial data with capacityIncrement 0.
     * @param v a Vector with data
     */
    public ObjectList(Vector v) {
        this(v.size());
        v.copyInto(data);
        count = v.size();
    }

    /**
     * Constructs a ObjectList from initial data with capacityIncrement 0.
     * @param o a ObjectList with data
     */
    public ObjectList(ObjectList o) {
        this(o.size());
        System.arraycopy(o.data, 0, this.data, 0, o.count);
        count = o.count;
    }

    /**
     * Constructs a ObjectList with the given capacity and capacityIncrement 0.
     * @param capacity the capacity
     */
    public ObjectList(int capacity) {
        this(capacity, 0);
    }

    /**
     * Constructs a ObjectList with capacity capacity and capacityIncrement capacityincrement.
     * if capacityIncrement is 0 the capacity is increased in steps of 2 times
     * @param capacity the capacity
     * @param capacityIncrement the capacityIncrement; if 0 the capacity is increased in steps of 2 times
     */
    public ObjectList(int capacity, int capacityIncrement) {
        // A zero capacity is allowed, and growth in computeMinCapacity handles it by starting from
        // 1 before doubling.
        data = new Object[capacity];
        this.capacityIncrement = capacityIncrement;
    }

    /**
     * @param idx index
     * @return the object ad position idx
     */
    public final Object elementAt(int idx) {
        if (idx < count) {
            return data[idx];
        } else {
            throw new ArrayIndexOutOfBoundsException(idx);
        }
    }

    /**
     * Sets the capacity.
     * count does not change, if it is larger than capacity size is set to capacity.
     * @param capacity the capacity
     */
    public final void setCapacity(int capacity) {
        // count is reduced before the copy so that arraycopy never reads more elements than the
        // new array can hold. Elements at index capacity and above are dropped.
        if (capacity < count) {
            this.count = capacity;
        }
        // The array is only reallocated when the length really changes; the old array is then
        // released.
        if (capacity != data.length) {
            Object[] data = new Object[capacity];
            System.arraycopy(this.data, 0, data, 0, count);
            this.data = data;
        }

    }

    /**
     * Sets the capacity to minimum for size.
     * @param minimum Capacity minimum
     */
    private final void setCapacityMin(int minimum) {
        int capacity = computeMinCapacity(minimum, data.length, capacityIncrement);
        if (capacity != data.length) {
            setCapacity(capacity);
        }
    }

    /**
     * Compute the new capacity from minimum size, old capacity and capacityIncrement.
     * @param minimum minimum size
     * @param capacity old capacity
     * @param capacityIncrement increment
     * @return new capacity. At minimum minimum size.
     */
    public final static int computeMinCapacity(int minimum, int capacity, int capacityIncrement) {
        if (minimum > capacity) {
            if (capacityIncrement > 0) {
                do {
                    capacity += capacityIncrement;
                } while (capacity < minimum);
            } else { // 0
                // increase in steps of 2 times
                if (capacity == 0) {
                    capacity = 1;
                }
                do {
                    capacity = 2 * capacity;
                } while (capacity < minimum);
            }
        } else if (capacity > 100000 && capacity > 2 * minimum) {
            // we have a to big capacity, shrink
            if (capacityIncrement > 0) {
                capacity = minimum + capacityIncrement;
            } else { // 0
                capacity = minimum * 2;
            }
        }
        return capacity;
    }

    /**
     * Adds the specified component to the end of this vector, increasing its size by one.
     * The capacity of this vector is increased if its size is greater than or equal to its
     * capacity.
     * @param o the component to be added
     */
    public final void addElement(Object o) {
        // The capacity is only recomputed when the array is full, so appending to a list with free
        // slots does no allocation.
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
    public final void insertElementAt(Object o, int index) {
        // Only the upper bound is checked here. A negative index makes System.arraycopy throw
        // instead.
        if (index > count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // The capacity must be ensured before the shift, because the shift writes one slot past
        // the current count. System.arraycopy handles the overlapping ranges correctly.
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
    public final Object removeElementAt(int idx) {
        // The index is not checked against count here, only against the array length through the
        // array access.
        Object result = data[idx];
        if (idx < count - 1) {
            System.arraycopy(data, idx + 1, data, idx, count - idx - 1);
        }
        // The vacated last slot is nulled so the list holds no reference to the removed element.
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
        // Slots beyond the new size are nulled first to drop their references. Growing the size
        // leaves the new slots null, since the array only ever receives nulls there.
        for (int i = size; i < count; i++) {
            data[i] = null;
        }
        // This may also shrink a large array when the new size is small, for example when clear()
        // sets the size to 0.
        setCapacityMin(size);
        count = size;
    }

    /**
     * Removes all of the elements from this ObjectList. The ObjectList will be empty after this call returns (unless it throws an exception).
     */
    public final void clear() {
        setSize(0);
    }

    @Override
    public final void writeExternal(ObjectOutput out) throws IOException {
        // The format is the element count followed by each element in order; readExternal must
        // read it in the same order.
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeObject(data[i]);
        }
    }

    @Override
    public final void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The existing array is reused if it is large enough. A new array is only allocated when
        // count exceeds its length.
        count = in.readInt();
        if (data.length < count) {
            data = new Object[count];
        }
        for (int i = 0; i < count; i++) {
            data[i] = in.readObject();
        }
    }

    /**
     * Searches for the first occurence of the given argument.
     * @param o an object
     * @return the lowest index of an component t such that o.equals(t),
     *         or -1 if o is null or not found
     */
    public final int indexOf(Object o) {
        if (o == null) {
            return -1;
        }
        // The search runs over the whole backing array and uses equals on the argument, so a null
        // argument returns -1 before any comparison.
        for (int i = 0; i < data.length; i++) {
            if (o.equals(data[i])) {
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
     * @return true on success (removed) false otherwise (not removed)
     */
    public final boolean removeElement(Object o) {
        int index = indexOf(o);
        if (index < 0) {
            return false;
        }
        removeElementAt(index);
        return true;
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
     * Tests if the specified object is a component of this ObjectList.
     * @param o an object
     * @return true if and only if the specified object is a component of this ObjectList, as determined by the equals method;
     *         false otherwise.
     */
    public final boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    /**
     * Returns a new array containing all of the elements in this ObjectList.
     * @return an array containing all of the elements in this ObjectList.
     */
    public final Object[] toArray() {
        return toArray(new Object[count]);
    }

    /**
     * Returns an array containing all of the elements in this ObjectList.
     * If the length of the specified array equals the size of this ObjectList, it is returned therein. Otherwise,
     * a new Object array with the size of this ObjectList is allocated.
     * @param o the array into which the elements of the ObjectList are to be stored, if it has the matching length;
     *            otherwise, a new array is allocated for this purpose.
     * @return an array containing the elements of the ObjectList.
     */
    public final Object[] toArray(Object[] o) {
        // An array is only reused when its length matches count exactly. A longer array is
        // replaced, not partly filled.
        if (o == null || o.length != count) {
            o = new Object[count];
        }
        System.arraycopy(this.data, 0, o, 0, count);
        return o;
    }

    /**
     * Copy all objects from internal array to the given array. The size of the array must be equal or greater
     * as the size of this ObjectList.
     * @param o the destination array for the objects.
     */
    public final void copyInto(Object[] o) {
        if (o == null || o.length < count) {
            throw new ArrayIndexOutOfBoundsException("copyInto size=" + count + (o == null ? " array is null" : " length=" + o.length));
        }
        System.arraycopy(this.data, 0, o, 0, count);
    }

    /**
     * Copy all objects from internal array to the given array. The size of the array must be equal or greater as the size of this ObjectList.
     * @param o the destination array for the objects.
     * @param pos the start position in the destination array
     */
    public final void copyInto(Object[] o, int pos) {
        // pos is the start offset in the destination, so count elements must fit between pos and
        // the end of the array.
        if (o == null || o.length - pos < count) {
            throw new ArrayIndexOutOfBoundsException("copyInto size=" + count + (o == null ? " array is null" : " length=" + o.length + "; pos=" + pos));
        }
        System.arraycopy(this.data, 0, o, pos, count);
    }

    /**
     * Add all objects from an ObjectList at the end of the internal array.
     * @param o the source ObjectList array for the objects.
     */
    public final void addAll(ObjectList o) {
        // The capacity is ensured for the combined size first, so that the copy into the tail of
        // data always fits.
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
    public final void setElementAt(Object o, int index) {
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
    public final Object lastElement() {
        // There is no check for an empty list; with count 0 the index -1 makes the array access
        // throw.
        return data[count - 1];
    }

    /**
     * Returns the first component of the vector.
     * @return the first component of the vector.
     */
    public final Object firstElement() {
        // This reads slot 0 without checking count, so on an empty list it returns whatever that
        // slot holds, which is null while the capacity is greater than 0.
        return data[0];
    }

    /**
     * Returns a clone of this ObjectList. The clone's internal array is a copy of the internal array of this ObjectList.
     * Both ObjectLists can be modified in a way that the other is unmodified.
     */
    @Override
    public final Object clone() {
        ObjectList o = null;
        try {
            // super.clone() copies the fields shallowly, including ID and the data reference. The
            // data array is replaced below so the two lists do not share storage.
            o = (ObjectList)super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
        // The clone keeps the same capacity, but only the first count slots are copied.
        o.data = new Object[data.length];
        System.arraycopy(this.data, 0, o.data, 0, count);
        return o;
    }

    /**
     * Returns true if this ObjectList contains no components.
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

    /** Same as elementAt(int). */
    public final Object getObjectAt(int i) {
        return elementAt(i);
    }

}
