/*
 * Keeps keys in insertion order in an ArrayList alongside a HashMap from key to value. Keys must
 * be non-null and unique, and values must be unique as well, so put refuses a repeated key or
 * value. Writes and value scans lock the shared sync array, while get, containsKey, containsValue,
 * size and keys read without the lock. values() lists the values in key order; keys() copies the
 * keys into a HashSet, which loses that order.
 */
package com.sun.cgha.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OrderedMap { 

	private ArrayList list = new ArrayList();
	private HashMap map = new HashMap();
	/**
	 * The zero-length array serves only as the lock object.
	 */
	private int[] sync = new int[0];

	public OrderedMap() {
	}

	public OrderedMap(int initialCapacity) {
		list = new ArrayList(initialCapacity);
		map = new HashMap(initialCapacity);
	}

	public Object get(Object key) {
		return map.get(key);
	}

        public int indexOfKey(Object key)
        {
          return list.indexOf(key);
        }

        public int indexOfValue(Object value)
        {
           synchronized (sync)
           {
              Iterator keys = map.keySet().iterator();
              while (keys.hasNext())
              {
                Object key = keys.next();
                Object curValue = map.get(key);
                // Matches by equals, or by identity so that a null value finds a null entry. Since
                // put keeps values unique, at most one key can match, and hash iteration order
                // does not change the result.
                if ((value != null && value.equals(curValue)) || (value == curValue))
                {
                  return list.indexOf(key);
                }
              }
           }
           return -1;
        }

	public void put(Object key, Object value) throws IllegalArgumentException {
		put(list.size(), key, value);
	}

	public void put(int index, Object key, Object value) throws IllegalArgumentException {
		if (key == null)
			throw new IllegalArgumentException("Null key.");

		synchronized (sync) {
			if (list.contains(key)) {
				throw new IllegalArgumentException("The key has been used.");
			}
			if (map.containsValue(value)) {
				throw new IllegalArgumentException("The value has been saved.");
			}
			// An out-of-range index makes list.add throw before map.put runs, so the list and the
			// map stay in step.
			list.add(index, key);
			map.put(key, value);
		}
	}

	public boolean containsKey(Object key) {
		return list.contains(key);
	}

	public boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	public Object remove(Object key) {
		synchronized (sync) {
			// For an absent key, indexOf gives -1 and ArrayList.remove(-1) throws
			// IndexOutOfBoundsException before the map is touched.
			list.remove(list.indexOf(key));
			return map.remove(key);
		}
	}

	public Set keys() {
		return new HashSet(list);
	}

	public Collection values() {
		ArrayList reslist = new ArrayList(size());
		synchronized (sync) {
			for (int i = 0; i < size(); i++) {
				reslist.add(map.get(list.get(i)));
			}
			return reslist;
		}
	}

	public int size() {
		return list.size();
	}

	public void clear() {
		synchronized (sync) {
			list.clear();
			map.clear();
		}
	}
}
// end of OrderedMap
