/*
 * An ArrayList with helpers for the neighbours and sublists around an element, chunking, removing
 * nulls, adding only when absent, subtracting and joining into a string. Positions come from
 * indexOf, so the first equal element is used and an absent element counts as index -1.
 */
package com.bravelix.core.util;

import com.opensymphony.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * ArrayList with additional convenience methods.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BravelixList<E> extends ArrayList<E> {
	public BravelixList() {
		super();
	}

	public BravelixList(List<E> aList) {
		super(aList);
	}

	public BravelixList(E[] objectArray) {
		super(Arrays.asList(objectArray));
	}

	public BravelixList(Set<E> aSet) {
		super(aSet);
	}

	// An absent object gives index -1, so a non-empty list returns its first element. The last
	// element and an empty list give null.
	public E after(E anObject) {
		int location = indexOf(anObject);
		return (location < (size() - 1)) ? get(location + 1) : null;
	}

	// Gives null for the first element, for an absent object and for an empty list.
	public E before(E anObject) {
		int location = indexOf(anObject);
		return (location <= 0) ? null : get(location - 1);
	}

	// count starts at chunkSize, so the first element opens a chunk. Five elements in chunks of 2
	// give [[a,b],[c,d],[e]], and an empty list gives no chunks.
	public BravelixList<BravelixList<E>> chunk(int chunkSize) {
		BravelixList<BravelixList<E>> chunks = new BravelixList<BravelixList<E>>();
		BravelixList<E> chunk = null;
		int count = chunkSize;
		for (E o: this) {
			if (count == chunkSize) {
				chunk = new BravelixList<E>();
				chunks.add(chunk);
				count = 0;
			}
			chunk.add(o);
			count++;
		}
		return chunks;
	}

	public void compact() {
		removeAll(Collections.singleton(null));
	}

	public void ensureContains(List<E> addList) {
		Iterator<E> it = addList.iterator();
		while (it.hasNext()) {
			E element = it.next();
			if (!contains(element))
				ensureContains(element);
		}
	}

	public void ensureContains(E anObject) {
		if (!contains(anObject))
			add(anObject);
	}

	public E first() {
		return isEmpty() ? null : get(0);
	}

	public boolean isFirst(E anObject) {
		return (anObject != null) && (anObject.equals(first()));
	}

	public boolean isLast(E anObject) {
		return (anObject != null) && (anObject.equals(last()));
	}

	public String join() {
		return join(" ");
	}

	// Elements are trimmed and nulls are skipped. A blank element adds neither text nor a
	// separator, so [a, " ", b] joins to "a b".
	public String join(String aSeparator) {
		StringBuilder builder = new StringBuilder();
		Iterator<E> it = this.iterator();
		while (it.hasNext()) {
			E element = it.next();
			if (element == null)
				continue;
			if (TextUtils.stringSet(element.toString().trim()) && builder.length() > 0)
				builder.append(aSeparator);
			builder.append(element.toString().trim());
		}
		return builder.toString();
	}

	public E last() {
		return isEmpty() ? null : get(size() - 1);
	}

	// An absent object gives index -1 and so a copy of the whole list.
	public BravelixList objectsAfter(E anObject) {
		int location = indexOf(anObject);
		return (location < size()) ? new BravelixList(subList(location + 1, size())) : new BravelixList();
	}

	public BravelixList objectsBefore(E anObject) {
		int location = indexOf(anObject);
		return (location < 1) ? new BravelixList() : new BravelixList(subList(0, location));
	}

	// Counts from 1; 0 means the object is absent.
	public int position(E anObject) {
		return indexOf(anObject) + 1;
	}

	// remove drops only the first equal element, so [a, a, b] minus [a] leaves [a, b].
	public void subtract(List<E> blackList) {
		Iterator<E> it = blackList.iterator();
		while (it.hasNext()) {
			E element = it.next();
			if (contains(element))
				remove(element);
		}
	}
}
