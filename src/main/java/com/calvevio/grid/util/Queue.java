/*
 * Keeps objects in arrival order in a LinkedList: enqueue appends, dequeue removes the head and
 * throws NoSuchElementException when empty, and peek(0) reads the head.
 */
package com.calvevio.grid.util;

import java.util.LinkedList;

/**
 * First in, first out.
 */
public class Queue {
	private LinkedList items = new LinkedList();

	public void enqueue(Object o) {
		items.addLast(o);
	}

	public Object dequeue() {
		return items.removeFirst();
	}

	public Object peek(int index) {
		return items.get(index);
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}
}
