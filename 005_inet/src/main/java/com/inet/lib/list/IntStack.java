package com.inet.lib.list;

import java.util.EmptyStackException;

/**
 * A simple stack of ints that contains only active members.
 */
public final class IntStack {

    /**
     * The internal list
     */
    private final IntList list;

    /**
     * Creates a new stack.
     */
    public IntStack() {
        list = new IntList();
    }

    /**
     * Constructor for clone operation.
     * 
     * @param list
     */
    private IntStack(IntList list) {
        this.list = list;
    }

    /**
     * Pushes the given integer to the top of the stack.
     * 
     * @param value
     *            the integer value
     */
    public final void push(int value) {
        list.addElement(value);
    }

    /**
     * Pops the top value from the stack.
     * 
     * @return the integer value
     */
    public final int pop() {
        if (list.isEmpty()) {
            throw new EmptyStackException();
        }
        // Removing the last index does no shifting, so pop costs constant time.
        return list.removeElementAt(list.size() - 1);
    }

    /**
     * Pops the top value from the stack and push the new value.
     * 
     * @param value
     *            the value to push
     */
    public final void popPush(int value) {
        if (list.isEmpty()) {
            throw new EmptyStackException();
        }
        // Replaces the top in place, without changing the size.
        list.setElementAt(value, list.size() - 1);
    }

    /**
     * Returns the value at the top of the stack.
     * 
     * @return the top value
     */
    public final int peek() {
        if (list.isEmpty()) {
            throw new EmptyStackException();
        }
        return list.lastElement();
    }

    /**
     * Removes all entries
     */
    public final void clear() {
        list.clear();
    }

    /**
     * Indexes from the bottom of the stack, with 0 being the oldest value.
     */
    public final int elementAt(int i) {
        return list.elementAt(i);
    }

    /**
     * Check if stack is empty.
     * 
     * @return <code>true</code> if empty, else <code>false</code>
     */
    public final boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * The number of elements in stack.
     * 
     * @return the size
     */
    public final int size() {
        return list.size();
    }

    /**
     * Creates a copy of current stack.
     * 
     * @return the new stack
     */
    public final IntStack copy() {
        // IntList.clone copies its int array, so the copy is independent of this stack.
        return new IntStack((IntList)list.clone());
    }
}
