/*
 * Stores distinct pairs of a first and a second value in the order they were added, so each pair
 * keeps a fixed position. Two hash maps index every first value and every second value to the
 * sorted set of positions where it occurs. add appends a pair and records its position in both
 * maps. contains finds a pair by checking whether those two position sets share a position.
 */
package com.inet.lib.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A list of distinct pairs that keeps the indexes of each first and second value.
 */
public class PairList<E,F> {
    
    public class Pair<E, F> {
        private E v1;
        private F v2;

        private Pair(E v1, F v2) {
            this.v1 = v1;
            this.v2 = v2;
        }

        public E getFirst() {
            return v1;
        }

        public F getSecond() {
            return v2;
        }

    }

    private Map<E,SortedSet<Integer>> map1;
    private Map<F,SortedSet<Integer>> map2;
    private List<Pair<E,F>> pairList;
    private int count;

    public PairList() {
        map1 = new HashMap<E,SortedSet<Integer>>();
        map2 = new HashMap<F,SortedSet<Integer>>();
        pairList = new ArrayList<Pair<E,F>>();
        count = 0;
    }

    public void add(E v1,F v2) {
        // Duplicates return before any index is recorded, so count stays equal to pairList's size
        // and each position names exactly one pair.
        if (contains(v1,v2)) return;
        if (map1.containsKey(v1)) {
            SortedSet<Integer> indexes = map1.get(v1);
            indexes.add(count);
        } else {
            SortedSet<Integer> indexes = new TreeSet<Integer>();
            indexes.add(count);
            map1.put(v1,indexes);
        }
        if (map2.containsKey(v2)) {
            SortedSet<Integer> indexes = map2.get(v2);
            indexes.add(count);
        } else {
            SortedSet<Integer> indexes = new TreeSet<Integer>();
            indexes.add(count);
            map2.put(v2,indexes);
        }
        pairList.add(new Pair<E,F>(v1,v2));
        count++;
    }

    public boolean contains(E v1,F v2) {
        // A pair exists only when one position appears in both index sets; e.g. a first value at
        // {0,2} and a second value at {1,2} share 2.
        if (map1.containsKey(v1) && map2.containsKey(v2)) {
            SortedSet<Integer> indexes = map1.get(v1);
            SortedSet<Integer> indexes2 = map2.get(v2);
            for (Integer i : indexes) {
                if (indexes2.contains(i)) return true;
            }
        }
        return false;
    }

    public int size() {
        return count;
    }

    public Pair<E,F> get(int index) {
        return pairList.get(index);
    }

}
